/*
 * Edits the server address in the form a.b.c.d:port and saves it through MyConfiguration. onResume
 * fills the field from the stored host name, which replaces any unsaved edit. checkEditor must
 * pass before Confirm saves anything. In conference mode Confirm also requires exactly one colon,
 * and saving a changed address shows a dialog that exits the app. Cancel and most Confirm paths
 * call back() and then destroy this screen.
 */
package com.telnera.icatch.screens;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.telnera.icatch.MainActivity;
import com.telnera.icatch.MyConfiguration;
import com.telnera.icatch.R;
import com.telnera.icatch.service.MyHttpSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.fenvavia.imsdroid.Screens.BaseScreen;
import org.fenvavia.ngn.services.INgnConfigurationService;
import org.fenvavia.ngn.utils.NgnStringUtils;

public class LogoSettingScreen extends CommonScreen {
	private static final String TAG = LogoSettingScreen.class
			.getCanonicalName();
	
	private EditText addressEdit;
	public LogoSettingScreen(){
		super(BaseScreen.SCREEN_TYPE.LOGO_SETTING_T, TAG);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setTitleBar(R.layout.logo_setting_screen_title);
        setContentView(R.layout.logo_setting_screen);
        
        findViewById(R.id.setting_address_title).setOnClickListener(viewOnClick);
        findViewById(R.id.setting_address_clear).setOnClickListener(viewOnClick);
        
        addressEdit = (EditText) findViewById(R.id.setting_address);
        // The clear button is shown only while the field holds text; clearing through
        // setText(null) leaves a length of 0 and hides it again.
        addressEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				findViewById(R.id.setting_address_clear).setVisibility(
						s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Do nothing
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Do nothing
			}
		});
        
        findViewById(R.id.setting_title_confirm).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (checkEditor()) {

					String asIp = addressEdit.getText().toString();
					
					if( MainActivity.isConference ){

						int k = 0;
						char c=':';
						for(int j=0;j<asIp.length();j++)
			            {
			       
			             if(asIp.charAt(j)==c)
			             k++;
			            }

						if(k==1){					
							
							if(MyConfiguration.getASServer() != null ){
								// An unchanged address is saved and the screen closes. A different
								// address is saved and then the restart dialog appears, and Yes
								// exits the app.
								if(MyConfiguration.getASServer().equals(asIp)){
									
									  MyConfiguration.saveASServer(asIp);
									  back();
									
								}else{
									
								   MyConfiguration.saveASServer(asIp);
									
									AlertDialog.Builder builder = new AlertDialog.Builder(LogoSettingScreen.this);
							    	builder.setTitle(R.string.sorry);
							    	builder.setMessage(R.string.restart_sever);
							    	builder.setPositiveButton(R.string.yes,
						    				new DialogInterface.OnClickListener() {
						    					@Override
						    					public void onClick(DialogInterface dialog, int which) {
						    						dialog.dismiss();
						    						((MainActivity)getEngine().getMainActivity()).exit();
						    					}
						    				});
							    	builder.create().show();
									
								}
							}else{
								  // With no server stored yet, the address is saved and the screen
								  // closes without asking for a restart.
								  MyConfiguration.saveASServer(asIp);
								  back();
								  mScreenService.destroy(getId());
								
							}
						}else{
							Toast.makeText(LogoSettingScreen.this, R.string.setting_port,
									Toast.LENGTH_SHORT).show();
						}
					} 
					else {
						// Outside conference mode the validated address is saved directly, with no
						// colon count and no restart prompt.
						MyConfiguration.saveASServer(asIp);
						back();
						mScreenService.destroy(getId());
					}
				}
				
			}
		});
        
        findViewById(R.id.setting_title_cancel).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				back();
				mScreenService.destroy(getId());
			}
		});
        
	}
	
	/**
	 * Click listener
	 */
	private View.OnClickListener viewOnClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Tapping the field's title moves focus into the field; the clear button empties it.
			if (v.getId() == R.id.setting_address_title) {
				addressEdit.requestFocus();
			} else if (v.getId() == R.id.setting_address_clear) {
				addressEdit.setText(null);
			}
			
		}
	};
	
	/**
	 * check the editor information
	 * @return true or false
	 */
	protected boolean checkEditor() {
		boolean isConfirm;
		
		
		String asIp = addressEdit.getText().toString();

		String[] spStr1 = asIp.split("\\.");
		String[] spStr2 = asIp.split(":");
		
		int addressPart1=0;
		int addressPart2=0;
        int addressPart3=0;
        int addressPart5=0;
			
		// isNumeric also accepts an empty string, so the octet steps below check for "" on their
		// own. Parsing happens only when the first part is digits and the text holds no space;
		// otherwise all parts stay 0 and the else-if chain rejects the input.
		if ( !NgnStringUtils.isNullOrEmpty( asIp )&&
				       				isNumeric(spStr1[0].trim()) && 
				       				!asIp.contains(" ") ) {
			if(spStr1[0].equals("")){
				Toast.makeText(this, R.string.login_setting_errorTip, Toast.LENGTH_SHORT).show();
				return false;
			}
			else
			    addressPart1= Integer.parseInt(spStr1[0].trim());
			
			if(spStr1.length>=2){
		       if(spStr1[1].equals("")){
		       Toast.makeText(this, R.string.login_setting_errorTip, Toast.LENGTH_SHORT).show();
		       return false;
		       }
		       if(isNumeric(spStr1[1].trim()))
		           addressPart2=Integer.parseInt(spStr1[1].trim());
		    }
			
			if(spStr1.length>=3){
		       if(spStr1[2].equals("")){
		       Toast.makeText(this, R.string.login_setting_errorTip, Toast.LENGTH_SHORT).show();
		       return false;
		       }
		       if(isNumeric(spStr1[2].trim()))
		           addressPart3=Integer.parseInt(spStr1[2].trim());
		    }
			
			// The port is parsed only when exactly one colon part follows the host; a non-numeric
			// port stays 0 and is rejected by the final check.
			if(spStr2.length==2){
	             if(isNumeric(spStr2[1].trim()))
	                 addressPart5=Integer.parseInt(spStr2[1].trim());
				
		    }
		}
		 
		if (NgnStringUtils.isNullOrEmpty(asIp) ) {
			Toast toast = Toast.makeText(this, R.string.login3_hint, Toast.LENGTH_SHORT);
			toast.show();
			isConfirm = false;
		}else if(asIp.contains(" ")){
			Toast.makeText(this, R.string.login_setting_errorTip,
					Toast.LENGTH_SHORT).show();
			isConfirm = false;
		}else if((spStr1.length != 4) || (spStr2.length != 2)){
			Toast.makeText(this, R.string.login_setting_errorTip,
					Toast.LENGTH_SHORT).show();
			isConfirm = false;
		}else if((spStr2[1].equals("")) || (spStr2[1] == null)){
			Toast.makeText(this, R.string.icatch_login_port_msg,
					Toast.LENGTH_SHORT).show();
			isConfirm = false;
		}else if(!spStr1[3].contains(":") || (spStr1[3].substring(0, spStr1[3].indexOf(":")).equals("")) || 
		!isNumeric(spStr1[3].substring(0, spStr1[3].indexOf(":")))){
            Toast.makeText(this, R.string.login_setting_errorTip,
					Toast.LENGTH_SHORT).show();
			isConfirm = false;
		}else if((addressPart1 < 0) || (255 < addressPart1)||
				 (addressPart2 < 0) || (255 < addressPart2)||
				 (addressPart3 < 0) || (255 < addressPart3)||

                 (Integer.parseInt(spStr1[3].substring(0, spStr1[3].indexOf(":"))) < 0) ||
                 (255 < Integer.parseInt(spStr1[3].substring(0, spStr1[3].indexOf(":"))))){
			Toast.makeText(this, R.string.login_setting_errorTip,
					Toast.LENGTH_SHORT).show();
			isConfirm = false;
		}else if( (addressPart5 > 65535) || (addressPart5 < 0) ){			
			
			Toast.makeText(this, R.string.icatch_login_port_msg,
					Toast.LENGTH_SHORT).show();
			isConfirm = false;
		} else if(isNumeric(spStr1[0].trim()) && 
				  isNumeric(spStr1[1].trim()) && 
				  isNumeric(spStr1[2].trim()) && 
				  isNumeric(spStr2[1].trim())){
			
			isConfirm = true;
		
		} else {
			Toast.makeText(this, R.string.login_setting_errorTip,
					Toast.LENGTH_SHORT).show();
			isConfirm = false;
		}
			
		
		return  isConfirm;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		INgnConfigurationService mConfig = getEngine().getConfigurationService();
		
		// When no host name is stored, the field falls back to MyHttpSession.HOST.
		addressEdit.setText(mConfig.getString(MyConfiguration.HTTP_HOST_NAME, MyHttpSession.HOST));
	}
	
	public boolean isNumeric(String str){  
	    Pattern pattern = Pattern.compile("[0-9]{0,9}");  // 最多9位, parseInt不溢出
	    Matcher isNum = pattern.matcher(str);
	    if( !isNum.matches() ){
	        return false;
	    }     
	    return true; 
	 }
}
