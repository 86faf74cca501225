// Stand-in for Facebook's Android SDK 3.x model.GraphUser: a user as the stand-in's graph
// (com.facebook.GraphData, from users.json) answers it.
package com.facebook.model;

public class GraphUser {

	private final String id;
	private final String name;

	public GraphUser(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
