package com.gartetor.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chaoxing.core.DefaultActivity;
import com.gartetor.ApplicationConfig;
import com.gartetor.school.LoginHelper;
import com.gartetor.school.LoginService;
import com.gartetor.school.SaveLoginInfo;

/**
 * Stand-in for the framework's sign-in screen: a user name and password; a non-empty pair is an online login.
 */
public class LoginActivity extends DefaultActivity {
	private EditText etUsername;
	private EditText etPassword;

	/** The sign-in screen: the configured login action, else this class. */
	public static Intent newIntent(Context context) {
		Intent intent = new Intent();
		if (ApplicationConfig.LoginAction != null) {
			intent.setAction(ApplicationConfig.LoginAction);
			intent.setPackage(context.getPackageName());
		} else {
			intent.setClass(context, LoginActivity.class);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView tvTitle = new TextView(this);
		Intent intent = getIntent();
		tvTitle.setText("登录\n" + intent.getAction() + "\n" + intent.getExtras());
		layout.addView(tvTitle);
		etUsername = new EditText(this);
		etUsername.setHint("用户名");
		etUsername.setSingleLine();
		layout.addView(etUsername);
		etPassword = new EditText(this);
		etPassword.setHint("密码");
		etPassword.setSingleLine();
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		layout.addView(etPassword);
		Button btnLogin = new Button(this);
		btnLogin.setText("登录");
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		layout.addView(btnLogin);
		setContentView(layout);
	}

	private void login() {
		String username = etUsername.getText().toString().trim();
		String password = etPassword.getText().toString();
		if (username.length() == 0 || password.length() == 0) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		SaveLoginInfo.saveLoginInfo(this, username, password, SaveLoginInfo.LOGIN_ONLINE);
		LoginService.notifyLoginFinish(0);
		LoginHelper.getInstance().getWebAppString(SaveLoginInfo.getAreaId(this), SaveLoginInfo.getSchoolId(this), username,
				this);
		setResult(RESULT_OK);
		finish();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
}
