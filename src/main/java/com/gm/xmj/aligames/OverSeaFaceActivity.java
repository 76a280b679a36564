/*
 * Splash screen that asks for storage and phone-state permissions and, once they are held, opens
 * OverSeaGameActivity after one second and finishes itself. onCreate registers the activity with
 * BaseActivity and shows the image. It then either starts login at once or leaves that to
 * onRequestPermissionsResult. Tapping the image repeats the request.
 */
package com.gm.xmj.aligames;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.gm.xmj.aligames.permission.PermissionUtils;
import com.gm.xmj.aligames.permission.request.IRequestPermissions;
import com.gm.xmj.aligames.permission.request.RequestPermissions;
import com.gm.xmj.aligames.permission.requestresult.IRequestPermissionsResult;
import com.gm.xmj.aligames.permission.requestresult.RequestPermissionsResultSetApp;

public class OverSeaFaceActivity extends BaseActivity {

  ImageView imageView;
  /**
   * Both helpers are shared singletons that carry out the permission request and interpret its
   * result.
   */
  IRequestPermissions requestPermissions = RequestPermissions.getInstance();
  IRequestPermissionsResult requestPermissionsResult = RequestPermissionsResultSetApp .getInstance();
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setFaceActivity(this);
    setContentView(R.layout.demo_activity);
    imageView = findViewById(R.id.img_main);
    imageView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A tap asks again after a denial. Permissions granted meanwhile, in the system settings,
        // start login at once; else login starts from onRequestPermissionsResult.
        if (requestPermissions()) {
          startLogin();
        }

      }
    });
    // On false, login waits for the system's answer in onRequestPermissionsResult.
    if (!requestPermissions()) {
      return;
    }
    startLogin();

  }
  private void startLogin() {
    // A one-second delay; finish then removes the splash, so pressing back in the game does not
    // return here.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        Intent intent = new Intent(OverSeaFaceActivity.this, OverSeaGameActivity.class);
        startActivity(intent);
        finish();
      }
    }, 1000);
  }



  private boolean requestPermissions() {
    String[] list = new String[]{
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };
    return requestPermissions.requestPermissions(
            this ,
            list,
            PermissionUtils.ResultCode1);

  }


  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // The requestCode is not checked. On denial the toast is shown and the user has to tap the
    // image to ask again.
    if(requestPermissionsResult.doRequestPermissionsResult(this,permissions,grantResults)){
      startLogin();
    }else{
      Toast.makeText(this, "请给APP授权，否则功能无法正常使用！", Toast.LENGTH_LONG).show();
    }
  }

  private void toast(String s) {
    Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
  }
}
