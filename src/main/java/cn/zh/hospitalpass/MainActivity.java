/*
 * Runs the login screen. The two text fields decide whether the login button is enabled. A click
 * checks the password length and sends a GET login request through the shared Volley queue, and a
 * reply containing "result" saves the credentials and opens the home page. The request is tagged
 * so onStop can cancel it, and onRestart resends the last URL if the shared Dialogutils wait
 * dialog is still showing. Saved credentials fill the fields on creation, and a second back press
 * within two seconds closes the screen.
 */
package cn.zh.hospitalpass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.zh.hospitalpass.application.MyApplication;
import cn.zh.hospitalpass.utils.Dialogutils;
import cn.zh.hospitalpass.utils.GlobalUrl;
import cn.zh.hospitalpass.utils.UserInfo;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener
{

	private Button btlogin;
	private TextView tvforgetPas, tvquicklogin, tvregister;
	private EditText etusername, etpassword;
	/**
	 * Keys for values kept through UserInfo. The login success handler writes all four, and
	 * onCreate reads the first three.
	 */
	private static final String ISSAVEPASS = "savePassWord";
	private static final String USER_NAME = "user_name";
	private static final String PASSWORD = "password";
	private static final String AUTOLOGIN = "autoLogin";
	protected Map<String, String> map;
	private UserInfo userInfo;
	/**
	 * Time of the last back press that showed the exit hint. It starts at zero, so the first press
	 * always shows the hint.
	 */
	private long firstTime = 0;
	private String urlString;// 最近一次登录请求的地址

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_main );

		userInfo = new UserInfo( MainActivity.this );

		findView();
		setListener();

		// Fields are filled only after a successful login has set the save flag. Setting the text
		// fires the watchers, so the button ends up enabled once both stored values are back.
		if ( userInfo.getBooleanInfo( ISSAVEPASS ) )
		{
			etusername.setText( userInfo.getStringInfo( USER_NAME ) );
			etpassword.setText( userInfo.getStringInfo( PASSWORD ) );
		}
	}

	private void setListener()
	{
		btlogin.setOnClickListener( this );
		tvforgetPas.setOnClickListener( this );
		tvquicklogin.setOnClickListener( this );
		tvregister.setOnClickListener( this );

		// Both watchers run the same check, so the button follows whichever field changed last.
		// For example, "abc" as the name with an empty password leaves it disabled with the
		// loginbutton1 background.
		etusername.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				String username = etusername.getText().toString();
				String password = etpassword.getText().toString();
				if ( username != null && !username.equals( "" ) && username.length() > 0 && password != null && !password.equals( "" ) && password.length() > 0 )
				{
					btlogin.setBackground( getResources().getDrawable( R.drawable.loginbutton2 ) );
					btlogin.setEnabled( true );
				}
				else
				{
					btlogin.setBackground( getResources().getDrawable( R.drawable.loginbutton1 ) );
					btlogin.setEnabled( false );
				}
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
			}
		} );
		etpassword.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				String username = etusername.getText().toString();
				String password = etpassword.getText().toString();
				if ( username != null && !username.equals( "" ) && username.length() > 0 && password != null && !password.equals( "" ) && password.length() > 0 )
				{
					btlogin.setBackground( getResources().getDrawable( R.drawable.loginbutton2 ) );
					btlogin.setEnabled( true );
				}
				else
				{
					btlogin.setBackground( getResources().getDrawable( R.drawable.loginbutton1 ) );
					btlogin.setEnabled( false );
				}
			}

			@Override
			public void beforeTextChanged( CharSequence s, int start, int count, int after )
			{
			}

			@Override
			public void afterTextChanged( Editable s )
			{
			}
		} );

	}

	private void findView()
	{
		btlogin = (Button) findViewById( R.id.bt_login );
		tvforgetPas = (TextView) findViewById( R.id.tv_forget_password );
		tvquicklogin = (TextView) findViewById( R.id.tv_quick_login );
		tvregister = (TextView) findViewById( R.id.tv_register_immediately );

		etusername = (EditText) findViewById( R.id.et_username );
		etpassword = (EditText) findViewById( R.id.et_userpassword );
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
		case R.id.bt_login:

			// The wait dialog is shown before validation, so the invalid-password branch has to
			// dismiss it again.
			Dialogutils.showDialog( MainActivity.this, R.layout.dialog_login_wait, 1 );

			String username = etusername.getText().toString();
			String password = etpassword.getText().toString();

			// Accepts 6 to 13 characters. A 5-character password shows the format toast, while a
			// 13-character one is sent to the server.
			if (password.length() < 6 || password.length() > 13)

			{
				Toast.makeText( MainActivity.this, "密码格式错误", Toast.LENGTH_SHORT ).show();
				Dialogutils.dialog.dismiss();
			}
			else
			{
				// Name and password are URI-encoded into path segments, so characters such as "/"
				// or spaces stay inside their segment. The URL is kept in the field so onRestart
				// can resend it.
				urlString = "http://app.example/index.php/Yhome/appuser/login/username/" + Uri.encode( username ) + "/password/" + Uri.encode( password );
				volley_Get( urlString );
			}
			break;

		case R.id.tv_forget_password:
			Intent intentforget = new Intent( MainActivity.this, ResetPasswordOneActivity.class );
			startActivity( intentforget );
			break;
		case R.id.tv_register_immediately:
			Intent intentregister = new Intent( MainActivity.this, AccountRegistrationActivity.class );
			startActivity( intentregister );
			break;
		case R.id.tv_quick_login:

			Intent intentquicklogin = new Intent( MainActivity.this, QuickLogonActivity.class );
			// The request code 4 is never checked in onActivityResult, so any child that returns
			// RESULT_OK closes this screen.
			startActivityForResult( intentquicklogin, 4 );

			break;

		}

	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data )
	{
		// Only RESULT_OK ends the login screen; a cancelled result leaves it open.
		if ( resultCode == Activity.RESULT_OK )
		{
			finish();

		}

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancels the pending login by its tag so no callback runs while the screen is stopped.
		// onRestart treats a still-showing wait dialog as the sign that a login was cut short.
		MyApplication.getHttpQueue().cancelAll( "LoginGet" );
	}

	@Override
	protected void onRestart()
	{
		super.onRestart();
		// 登录请求在onStop中被取消, 等待对话框还在时重新登录
		if ( Dialogutils.dialog != null && Dialogutils.dialog.isShowing() )
		{
			volley_Get( urlString );
		}
	}

	/**
	 * 登陆的Get方法
	 * 
	 * @param urlString
	 */
	private void volley_Get( String urlString )
	{
		// Volley delivers both listeners on the main thread, so they can touch the views and
		// Dialogutils.dialog directly.
		StringRequest request = new StringRequest( Request.Method.GET, urlString, new Response.Listener<String>()
		{

			@Override
			public void onResponse( String response )
			{

				try
				{
					JSONObject obj = new JSONObject( response );

					// Success is marked only by the presence of "result". A body with neither
					// "result" nor "error" takes no branch.
					if ( obj.has( "result" ) )
					{
						// Clears the stored values before writing the fresh credentials, then sets
						// the saved-password flag on and auto login off.
						userInfo.clear();

						String username = etusername.getText().toString();
						String password = etpassword.getText().toString();

						userInfo.setUserInfo( USER_NAME, username );
						userInfo.setUserInfo( PASSWORD, password );
						userInfo.setUserInfo( ISSAVEPASS, true );
						userInfo.setUserInfo( AUTOLOGIN, false );
						GlobalUrl.ISQUICKLOGIN = false;

						Dialogutils.dialog.dismiss();

						String buyerId = obj.getString( "buyerId" );

						Intent intent = new Intent( MainActivity.this, HomePageActivity.class );
						intent.putExtra( "buyerId", buyerId );
						intent.putExtra( "username", username );
						startActivity( intent );
						finish();
					}
					else if ( obj.has( "error" ) )
					{
						Dialogutils.dialog.dismiss();

						Toast.makeText( MainActivity.this, "账号或密码输入错误!", Toast.LENGTH_SHORT ).show();
					}

				}
				catch ( JSONException e )
				{
					// Reached when the body is not JSON and also when "buyerId" is missing. Both
					// show the same network toast as a transport error.
					Dialogutils.dialog.dismiss();
					Toast.makeText( MainActivity.this, "登录失败,请检查网络！", Toast.LENGTH_LONG ).show();

					e.printStackTrace();
				}

			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse( VolleyError error )
			{
				Dialogutils.dialog.dismiss();

				Toast.makeText( MainActivity.this, "登录失败,请检查网络！", Toast.LENGTH_LONG ).show();
			}
		}

		);
		// This tag links the request to the cancelAll call in onStop.
		request.setTag( "LoginGet" );
		MyApplication.getHttpQueue().add( request );
	}

	@Override
	public boolean onKeyUp( int keyCode, KeyEvent event )
	{
		boolean isFlag = false;
		switch ( keyCode )
		{
		case KeyEvent.KEYCODE_BACK:

			long secondTime = System.currentTimeMillis();
			// A gap of more than 2000 ms counts as a first press: it shows the hint and records
			// the time. Presses at 10000 and 11500 ms close the screen, while presses at 10000 and
			// 12500 ms show the hint twice.
			if ( (secondTime - firstTime) > 2000 )
			{
				Toast.makeText( this, "再按一次退出程序", Toast.LENGTH_SHORT ).show();
				firstTime = secondTime;
				// Returning true consumes the key, so the default back handling does not close the
				// activity.
				isFlag = true;
			}
			else
			{
				finish();
				isFlag = super.onKeyUp( keyCode, event );
			}

			break;

		default:
			isFlag = super.onKeyUp( keyCode, event );
			break;
		}
		return isFlag;

	}

}
