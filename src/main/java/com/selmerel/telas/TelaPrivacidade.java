/*
 * Shows the privacy layout and treats the toolbar's home button as a back press.
 */
package com.selmerel.telas;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;

public class TelaPrivacidade extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_privacidade);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() != android.R.id.home)
            return super.onOptionsItemSelected(item);

        // Home acts as back; every other item goes to the default handling above.
        onBackPressed();
        return true;
    }
}
