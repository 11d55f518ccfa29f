/*
 * Forwards the launch intent to MainActivity, keeping its action, categories, data and extras,
 * then finishes itself with no transition animation.
 */
package com.bralevex.xiangqian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class LauncherActivity extends Activity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    redirectToMain();
  }

  private void redirectToMain(){
    Intent intent = getIntent();

    if (intent != null) {
      // cloneFilter copies the intent's filter fields but not its extras, so the extras are copied
      // separately below.
      Intent mainIntent = intent.cloneFilter();
      if(intent.getExtras() != null){
        mainIntent.putExtras(intent.getExtras());
      }
      mainIntent.setData(intent.getData());
      mainIntent.setClass(this, MainActivity.class);
      intent = mainIntent;
    } else {
      intent = new Intent(this, MainActivity.class);
    }
    startActivity(intent);
    overridePendingTransition(0, 0);
    finish();
  }
}
