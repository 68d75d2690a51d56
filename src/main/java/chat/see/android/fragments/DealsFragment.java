/*
 * Shows a vertical scrolling list of deals. The fragment inflates its layout, builds a fixed list
 * of two drawable resource ids and hands it to a DealsAdapter on a linear layout manager. Nothing
 * is fetched, and the list is rebuilt each time the view is created.
 */
package chat.see.android.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chat.see.android.R;
import chat.see.android.adapters.DealsAdapter;

import java.util.ArrayList;

public class DealsFragment extends Fragment {

    private static final String TAG = "dealsfragment";

    private View rootView;

    private RecyclerView mDealsListView;
    private LinearLayoutManager mDealsListLayoutManager;
    private ArrayList<Integer> dealsList;
    private DealsAdapter mDealsAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_deals, container, false);

        initialiseView();

        return rootView;
    }

    private void initialiseView() {
        mDealsListView = (RecyclerView) rootView.findViewById(R.id.deals_list_view);
        // The RecyclerView is told that item changes never alter its own size, so it can skip a
        // full relayout when the data changes.
        mDealsListView.setHasFixedSize(true);

        mDealsListLayoutManager = new LinearLayoutManager(getActivity());
        mDealsListView.setLayoutManager(mDealsListLayoutManager);

        // Add data
        dealsList = new ArrayList<>();
        // Each entry is a drawable resource id, not a position or count, and the adapter receives
        // them in this order.
        dealsList.add(R.drawable.streetdeal);
        dealsList.add(R.drawable.mydala);

        mDealsAdapter = new DealsAdapter(getActivity(), dealsList);
        mDealsListView.setAdapter(mDealsAdapter);
    }
}
