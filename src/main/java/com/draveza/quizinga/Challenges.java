/*
 * Shows the challenges the user has received: when the view is created, it reads the challenged-by
 * data from the socket singleton, hides the expandable list and feeds the "challengedByList" array
 * to a ChallengesAdapter on the plain list view.
 */
package com.draveza.quizinga;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.draveza.quizinga.util.FontHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class Challenges extends Fragment {
    ExpandableListView expandableListView;
    String sf;
    /**
     * Shared socket singleton; the challenge data is read from it once, when the view is created.
     */
    Singeltonsocket objSocket = Singeltonsocket.getInstance();
    JSONObject kin = new JSONObject();
    private ListView lvChallenges;
    private ChallengesAdapter challengesAdapter;

    public Challenges() {
        // Empty constructor required for fragment subclasses
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.challenge_list, container,
                false);

        // Applies the font to the whole view tree under activity_root before the lists are set up.
        FontHelper.applyFont(getActivity().getApplicationContext(), rootView.findViewById(R.id.activity_root), "QuattrocentoSans-Regular.ttf");

        // Get list of challenges
        JSONObject challengedBy = objSocket.challengedbylist();
        expandableListView = (ExpandableListView) rootView
                .findViewById(R.id.expandableListView1);
        // The expandable list is hidden, and only lvChallenges shows data.
        expandableListView.setVisibility(View.GONE);
        lvChallenges = (ListView) rootView.findViewById(R.id.lvChallenges);

        // If "challengedByList" is missing, the exception is logged, no adapter is set and the
        // list stays empty.
        try {
            challengesAdapter = new ChallengesAdapter(getActivity(), challengedBy.getJSONArray("challengedByList"));
            lvChallenges.setAdapter(challengesAdapter);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return rootView;
    }
}
