/*
 * A Button that defaults its label and registers itself with VeediViewRegistry so the SDK can hide
 * and show every live view. On click it opens the player for VeediController.level; clicks do
 * nothing until setVeediInitStatus(true).
 */
package im.play.veedi.veedisdk;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Button;

/**
 * The button a game puts in its layout. It registers itself so the controller can hide or show it,
 * and a click opens the player for the level the game set. initVeedi must run before one is made.
 */
public class VeediView extends Button {

    /**
     * Static, so one call flips the state for every view.
     */
    private static boolean veediInitStatus = false;

    public VeediView(Context context) {
        super(context);
        init();
    }

    public VeediView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // A label given in XML is kept; only an empty one gets the default.
        if (getText().length() == 0) {
            setText(R.string.veedi_button);
        }
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!veediInitStatus) {
                    return;
                }
                try {
                    VeediSdk.startPlayerActivity(getContext(), VeediController.level);
                } catch (LevelException | NetworkException e) {
                    Log.w(VeediController.TAG, e.getMessage());
                }
            }
        });
        VeediViewRegistry.registerView(this);
    }

    /** Registered once while attached; the entry made at construction is replaced. */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Removing first keeps the registry from holding the same view twice.
        VeediViewRegistry.unregisterView(this);
        VeediViewRegistry.registerView(this);
    }

    /** A detached view, such as one whose activity is destroyed, leaves the registry. */
    @Override
    protected void onDetachedFromWindow() {
        VeediViewRegistry.unregisterView(this);
        super.onDetachedFromWindow();
    }

    public static void setVeediInitStatus(boolean status) {
        veediInitStatus = status;
    }
}
