/*
 * Shows the splash layout with the action bar hidden and records a screen view. It then posts a
 * task that, after 3000 ms, opens LoginActivity and finishes the host activity. The handler and
 * runnable are kept in fields so that onDestroy can cancel the pending switch if the fragment goes
 * away first.
 */
package chat.see.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import chat.see.android.R;
import chat.see.android.application.SeeChat;

public class SplashFragment extends Fragment {

    private View mRootView;
    private Handler mSplashHandler;
    private Runnable mSplashRunnable;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_splash, container, false);

        // getSupportActionBar returns null when the activity has no support action bar; the
        // resulting exception is swallowed so the splash still shows.
        try {
            ((AppCompatActivity) getActivity()).getSupportActionBar().hide();
        } catch (NullPointerException e) {
        }

        SeeChat.getInstance().trackScreenView(getResources().getString(R.string.track_splash_activity));

        mSplashHandler = new Handler();
        mSplashRunnable = new Runnable() {
            @Override
            public void run() {
                showNextScreen();
            }
        };
        // The delay is in milliseconds, so the login screen opens about three seconds after the
        // view is created.
        mSplashHandler.postDelayed(mSplashRunnable, 3000);

        return mRootView;
    }

    private void showNextScreen() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
        // Finishing the host activity drops the splash from the back stack, so pressing back on
        // the login screen does not return here.
        getActivity().finish();
    }

    private void initialiseViews() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the delayed task, so showNextScreen cannot run once the fragment is destroyed,
        // when getActivity() may be null.
        mSplashHandler.removeCallbacks(mSplashRunnable);
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
