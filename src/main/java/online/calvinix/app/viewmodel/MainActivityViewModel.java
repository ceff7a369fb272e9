package online.calvinix.app.viewmodel;

import androidx.lifecycle.ViewModel;

/**
 * Survives configuration changes of MainActivity, so a sign-in flow that is already running is
 * not started a second time.
 */
public class MainActivityViewModel extends ViewModel {

    private boolean mIsSigningIn;

    public MainActivityViewModel() {
        mIsSigningIn = false;
    }

    public boolean getIsSigningIn() {
        return mIsSigningIn;
    }

    public void setIsSigningIn(boolean mIsSigningIn) {
        this.mIsSigningIn = mIsSigningIn;
    }
}
