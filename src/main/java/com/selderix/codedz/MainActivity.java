package com.selderix.codedz;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Launcher screen: one entry for each operator. Mobilis has no menu of its own, so its entry
 * opens its send credit screen.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Lang().setAppLocale(this,"ar");
        setContentView(R.layout.main_activity);

        open(R.id.djezzy, Djezzy.class);
        open(R.id.ooredoo, Ooredoo.class);
        open(R.id.mobilis, MobilisSendCredit.class);
    }

    private void open(int entryId, final Class<?> screen) {
        findViewById(entryId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, screen));
            }
        });
    }
}
