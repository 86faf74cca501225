package com.draveza.quizinga;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start in its host: `mvn test -Dtest=StartApp` opens the manifest's launcher activity
 * under Robolectric with the stand-ins of stubs/ running, signs in as a new user would, and prints
 * the home screen it reaches. -Dfacebook.user=ID signs in as another user of stubs/com/facebook/users.json.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		HomeActivity home = Phone.signIn();
		System.out.println("Signed in as " + Singeltonsocket.getInstance().getUserName() + "; "
				+ home.getClass().getSimpleName() + " shows:");
		print(home.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + "[" + ((TextView) view).getText() + "]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
