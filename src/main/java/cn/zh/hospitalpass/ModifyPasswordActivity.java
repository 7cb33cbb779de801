/*
 * Lets the user change a password. The submit button is enabled only when all three fields hold at
 * least six characters. A click checks that the two new entries match, fills the shared map and
 * posts it, along with the id and username taken from the launching intent's extras. A
 * "passwordupdatesuccess" result opens the login screen and finishes with RESULT_OK; any other
 * outcome shows a toast and keeps this screen open. The POST is tagged so onStop can cancel it.
 */
package cn.zh.hospitalpass;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.zh.hospitalpass.application.MyApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ModifyPasswordActivity extends Activity implements View.OnClickListener
{
	private Button btmodify;
	private EditText etoldpass, etnewpass, etnewrepass;
	/**
	 * Filled from the intent extras in onCreate and sent unchanged as form fields.
	 */
	private String id = "", username = "";
	/**
	 * Form parameters for the next POST. A new map is built on every accepted click and read later
	 * by getParams when Volley builds the body.
	 */
	protected Map<String, String> map;
	private RelativeLayout rlcancle;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_modify_password );

		Intent intent = getIntent();
		// getExtras is used directly, so this screen must be started with an intent that carries
		// extras.
		id = intent.getExtras().getString( "id" );
		username = intent.getExtras().getString( "username" );

		findView();
		setListener();
	}

	private void setListener()
	{
		rlcancle.setOnClickListener( this );

		// Each watcher checks its own text through s and reads the other two fields, so the button
		// reflects all three. The edited field's length is taken from s before trimming; the other
		// two are measured after trimming.
		etoldpass.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				String newpass = etnewpass.getText().toString().trim();
				String newrepass = etnewrepass.getText().toString().trim();
				// Example: old "abcdef", new "123456" and repeat "12345" leave the button disabled
				// with the loginbutton background until a sixth character is typed.
				if ( s.length() >= 6 && newpass.length() >= 6 && newrepass.length() >= 6 )
				{
					btmodify.setEnabled( true );
					btmodify.setBackground( getResources().getDrawable( R.drawable.loginbutton2 ) );
				}
				else
				{
					btmodify.setEnabled( false );
					btmodify.setBackground( getResources().getDrawable( R.drawable.loginbutton ) );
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
		etnewpass.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				String oldpass = etoldpass.getText().toString().trim();
				String newrepass = etnewrepass.getText().toString().trim();
				if ( s.length() >= 6 && oldpass.length() >= 6 && newrepass.length() >= 6 )
				{
					btmodify.setEnabled( true );
					btmodify.setBackground( getResources().getDrawable( R.drawable.loginbutton2 ) );
				}
				else
				{
					btmodify.setEnabled( false );
					btmodify.setBackground( getResources().getDrawable( R.drawable.loginbutton ) );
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
		etnewrepass.addTextChangedListener( new TextWatcher()
		{

			@Override
			public void onTextChanged( CharSequence s, int start, int before, int count )
			{
				String oldpass = etoldpass.getText().toString().trim();
				String newpass = etnewpass.getText().toString().trim();
				if ( s.length() >= 6 && oldpass.length() >= 6 && newpass.length() >= 6 )
				{
					btmodify.setEnabled( true );
					btmodify.setBackground( getResources().getDrawable( R.drawable.loginbutton2 ) );
				}
				else
				{
					btmodify.setEnabled( false );
					btmodify.setBackground( getResources().getDrawable( R.drawable.loginbutton ) );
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
		btmodify.setOnClickListener( this );
	}

	private void findView()
	{
		rlcancle = (RelativeLayout) findViewById( R.id.rl_modify_password );
		etoldpass = (EditText) findViewById( R.id.et_modify_password_original );
		etnewpass = (EditText) findViewById( R.id.et_modify_password_new );
		etnewrepass = (EditText) findViewById( R.id.et_modify_password_rep );
		btmodify = (Button) findViewById( R.id.bt_modify_password );
	}

	@Override
	public void onClick( View v )
	{
		switch ( v.getId() )
		{
		case R.id.rl_modify_password:
			finish();
			break;
		case R.id.bt_modify_password:
			String oldpass = etoldpass.getText().toString().trim();
			String newpass = etnewpass.getText().toString().trim();
			String newrepass = etnewrepass.getText().toString().trim();

			// Only the match is checked here. The six-character minimum is enforced by the
			// watchers that enable this button.
			if ( !newpass.equals( newrepass ) )
			{
				Toast.makeText( ModifyPasswordActivity.this, "两次输入的密码不一致!", Toast.LENGTH_SHORT ).show();
			}
			else
			{
				// A new map on each click keeps values from an earlier attempt from carrying over.
				map = new HashMap<String, String>();
				map.put( "id", id );
				map.put( "username", username );
				map.put( "oldpassword", oldpass );
				map.put( "newpassword", newpass );

				volley_Posts( "http://app.example/index.php/Yhome/appuser/profile" );

			}
			break;
		}

	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Cancels a pending change by its tag, so a reply arriving after the screen stops is
		// dropped.
		MyApplication.getHttpQueue().cancelAll( "ModifypasswordPost" );
	}

	public void volley_Posts( String urlString )
	{
		StringRequest request = new StringRequest( Request.Method.POST, urlString, new Response.Listener<String>()
		{

			@Override
			public void onResponse( String response )
			{
				try
				{
					JSONObject obj = new JSONObject( response );

					if ( obj.has( "result" ) )
					{
						// Spaces are removed before comparing, so a result such as "password
						// update success" also matches.
						String result = obj.getString( "result" ).replaceAll( " ", "" );

						if ( result.equals( "passwordupdatesuccess" ) )
						{

							// Opens the login screen and finishes with RESULT_OK, which a caller
							// waiting for a result receives.
							Intent intent = new Intent( ModifyPasswordActivity.this, MainActivity.class );
							startActivity( intent );

							ModifyPasswordActivity.this.setResult( Activity.RESULT_OK );
							ModifyPasswordActivity.this.finish();
						}
						else
						{
							Toast.makeText( ModifyPasswordActivity.this, "密码修改失败,请重试！", Toast.LENGTH_SHORT ).show();
						}
					}
					else
					{
						// A body without "result" is treated as a failure, the same as an
						// unexpected result value.
						Toast.makeText( ModifyPasswordActivity.this, "密码修改失败,请重试！", Toast.LENGTH_SHORT ).show();
					}

				}
				catch ( JSONException e )
				{
					e.printStackTrace();
					Toast.makeText( ModifyPasswordActivity.this, "密码修改失败,请重试！", Toast.LENGTH_SHORT ).show();
				}

			}
		}, new Response.ErrorListener()
		{

			@Override
			public void onErrorResponse( VolleyError error )
			{
				// Transport failures get a different message from failures reported by the server.
				Toast.makeText( ModifyPasswordActivity.this, "修改密码失败,请检查网络!", Toast.LENGTH_SHORT ).show();

			}
		} )
		{
			// Volley calls this when it builds the POST body. It returns whatever map the field
			// holds at that moment, form-encoded.
			@Override
			protected Map<String, String> getParams() throws AuthFailureError
			{
				return map;
			}
		};
		// Matches the cancelAll tag in onStop.
		request.setTag( "ModifypasswordPost" );
		MyApplication.getHttpQueue().add( request );
	}
}
