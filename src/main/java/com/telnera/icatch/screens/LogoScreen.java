/*
 * Runs the splash screen: it cross-fades a fixed set of full-screen logo images in a loop and
 * offers register and login buttons. onCreate sets up analytics, update checks and feedback,
 * builds one ImageView per drawable, wires the buttons and starts the engine. onResume shows only
 * the current image and starts its fade-out. Each finished animation then starts the next step
 * through onAnimationEnd: a fade-out hides the image and advances the index, and a fade-in on the
 * next image leads to its fade-out, so the loop runs without end.
 */
package com.telnera.icatch.screens;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.update.UmengUpdateAgent;

import org.fenvavia.imsdroid.Engine;
import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.utils.NgnStringUtils;

public class LogoScreen extends CommonScreen
                                implements Animation.AnimationListener{
    private static final String TAG = LogoScreen.class.getCanonicalName();
    
    private Button registBtn;
    private Button loginBtn;
    
    /**
     * Array order is display order; its length sets how many image views are built and where the
     * index wraps back to 0.
     */
    private final int[] IMAGE_ID = new int[]{
    	R.drawable.logo_image_01,
    	R.drawable.logo_image_02,
        R.drawable.logo_image_03,
        R.drawable.logo_image_04,
    };
    
    /**
     * Index of the image being animated; onResume and both animation helpers read it, and only
     * indexAdd changes it after onCreate sets 0.
     */
    private int imageIndex;
    private ImageView[] images;
    /**
     * These hold the most recently loaded instances, because each helper reloads its animation;
     * onAnimationEnd compares the finished animation against them to tell a fade-in from a
     * fade-out.
     */
    private Animation inAnim;
    private Animation outAnim;
  
    public LogoScreen() {
        super(BaseScreen.SCREEN_TYPE.SPLASH_T, TAG);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        
    	MobclickAgent.onError(this);
    	MobclickAgent.updateOnlineConfig(this);
    	// A return to the app within 60000 ms, 60 seconds, counts as the same analytics session.
    	MobclickAgent.setSessionContinueMillis(60000);
    	UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
    	
    	UmengUpdateAgent.setUpdateOnlyWifi(false);
    	// The update check may run on any network type, since the line before turns off the
    	// Wi-Fi-only restriction.
    	UmengUpdateAgent.update(this);
    	UmengUpdateAgent.setUpdateAutoPopup(true);
    	
        setContentView(R.layout.logo_screen);
    	
         registBtn = (Button)findViewById(R.id.logo_regist_btn);
         loginBtn = (Button)findViewById(R.id.logo_login_btn);
        
        // set image dynamic
         RelativeLayout logoGroup = (RelativeLayout)findViewById(R.id.logo_layout);
        imageIndex = 0;
        images = new ImageView[IMAGE_ID.length];
        
        // Every image is added at full size with FIT_XY, so each one stretches over the whole logo
        // area and they sit stacked on top of each other.
        for (int i = 0; i < IMAGE_ID.length; i++){
        	images[i] = new ImageView(this);
        	RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        	images[i].setImageResource(IMAGE_ID[i]);
        	images[i].setScaleType(ImageView.ScaleType.FIT_XY);
        	// Inserting at index i puts the images first among the group's children, so they are
        	// drawn beneath views the layout already declares.
        	logoGroup.addView(images[i], i, p);
        }
        
         registBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mScreenService.show(RegistScreen.class);
			}
		});
         
         loginBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			
				// An already registered SIP session skips login and goes straight to the history
				// screen.
				if(getEngine().getSipService().isRegistered()){
					
				    LogoScreen.this.mScreenService.show(HistoryScreen.class);
					
				}else{
				    if(MainActivity.isConference()){
				        Log.d(TAG, "tracer Login Button Start.");
				        showLogin();
				    }else{
				        Log.d(TAG, "tracer normal icatch");
				        // Stored credentials default to "" when missing, so an unset value ends up
				        // on the showLogin path.
				        String uid = getEngine().getConfigurationService().getString(
                                MyConfiguration.USER_ID, "");
                            String pwd = getEngine().getConfigurationService().getString(
                                MyConfiguration.USER_PWD, "");
                            // A first start, or a missing user id or password, sends the user to
                            // the login screen instead of an automatic login.
                            if (MyConfiguration.isFirstStart() || NgnStringUtils.isNullOrEmpty(uid)
                                    || NgnStringUtils.isNullOrEmpty(pwd)) {
                                showLogin();
                            } else {
                                // The button is passed to setUnClickab before the HTTP login
                                // request is sent through the main activity.
                                setUnClickab(v);
                                ((MainActivity) Engine.getInstance().getMainActivity()).sendHttpLogin();
                            }
				    }
				}
			}
		});
         
        // Engine for Login Button.
        Engine.getInstance().start();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	// Only the image at imageIndex is left visible, so after a resume the loop continues from
    	// the image it stopped on.
    	for (int i=0; i<IMAGE_ID.length; i++){
    		images[i].setVisibility(i == imageIndex ? View.VISIBLE : View.INVISIBLE);
    	}
    	// start out animation
    	startAlphaOutAnim();
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    }
    
    /**
     * start in animation
     */
    private void startAlphaInAnim(){
    	inAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
		inAnim.setAnimationListener(this);
		// The image has to be made visible again here, because the fade-out handler left it
		// INVISIBLE.
		images[imageIndex].setVisibility(View.VISIBLE);
		images[imageIndex].startAnimation(inAnim);
    }

    /**
     * start out animation
     */
	private void startAlphaOutAnim() {
		outAnim = AnimationUtils.loadAnimation(this, R.anim.alpha_out);
		outAnim.setAnimationListener(this);
		images[imageIndex].startAnimation(outAnim);
	}
	
	/**
	 * add image index
	 */
	private void indexAdd(){
		// Wraps at the end of the array: with four images, index 3 becomes 0 and index 1 becomes
		// 2.
		imageIndex = (imageIndex + 1 >= IMAGE_ID.length) ? 0 : imageIndex + 1;
	}

	@Override
	public boolean hasBack() {
		return true;
	}
	
	@Override
	public boolean back() {
	    ((MainActivity)getEngine().getMainActivity()).getExitDialog().show();
		return true;
	}
	
	@Override
	public void onAnimationEnd(Animation animation) {
		// if in animation end,then start out animation
		if (animation.equals(inAnim)) {
			// start out animation
			startAlphaOutAnim();
		// if out animation end, then start in animation 
		} else if(animation.equals(outAnim)){
			// The faded-out image is hidden before the index moves, so only the next image stays
			// visible when its fade-in starts.
			images[imageIndex].setVisibility(View.INVISIBLE);
			// image index add
			indexAdd();
			// start in ainmation
			startAlphaInAnim();
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
		// Do nothing
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Do nothing
	}
	
	
    public void showLogin(){
        mScreenService.show(LoginScreen.class);
    }

}
