/*
 * Hosts a bottom navigation bar with five tabs and swaps one fragment at a time into the content
 * container. On launch it sends the user to sign-up if the stored logged-in flag is off. The
 * "notification" intent extra chooses the first tab. Unread counts for the messages and news tabs
 * live in preferences. They are shown as badges that are rebuilt on every resume and updated by
 * EventBus events while the activity is started. Resuming also clears the launcher icon count, all
 * posted notifications and the stored notification rows.
 */
package com.selmerel.telas;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.selmerel.R;
import com.selmerel.database.PersistenceHelper;
import com.selmerel.extras.Preferencias;
import com.selmerel.fragments.AjustesFragment;
import com.selmerel.fragments.MensagensFragment;
import com.selmerel.fragments.NoticiasFragment;
import com.selmerel.fragments.RelatadosFragment;
import com.selmerel.fragments.RelatarFragment;
import com.selmerel.modal.MessageEvent;
import com.selmerel.modal.Notificacao;
import com.selmerel.service.MyIDRegistraGCM;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.j256.ormlite.dao.Dao;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q.rorbin.badgeview.Badge;
import q.rorbin.badgeview.QBadgeView;

public class MainActivity extends AppCompatActivity
{
    /**
     * Badges on navigation positions 2 and 3, the messages and news items. They are replaced by
     * new badge views on every onResume, so the tab listener and onMessageEvent always reach the
     * most recent ones.
     */
    public static Badge mBadge2, mBadge3;
    private static BottomNavigationViewEx bnve;
    private static Dao<Notificacao, Integer> notificacaoDao;
    private static final int REQUEST_CADASTRO = 1;

    /**
     * Builds a new QBadgeView for the item view at the given position and shows the number on it.
     * The offset of 12 by 2 is given in dp because the flag is true.
     */
    private Badge addBadgeAt(int position, int number)
    {
        // add badge
        return new QBadgeView(this).setBadgeNumber(number)
                .setGravityOffset(12, 2, true)
                .bindTarget(bnve.getBottomNavigationItemView(position));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);

        // Sign-up runs on top of this screen, and its result is handled in onActivityResult. The
        // tabs below are still set up meanwhile, so the activity is complete if it is later
        // recreated or finished.
        if (!Preferencias.getPrefBoolean(getApplicationContext(), Preferencias.PREF_KEY_LOGADO))
            startActivityForResult(new Intent(this, TelaCadastrar.class), REQUEST_CADASTRO);

        bnve = findViewById(R.id.bnve);
        bnve.enableAnimation(false);
        bnve.enableShiftingMode(false);
        bnve.enableItemShiftingMode(false);
        bnve.setTextSize(8f);

        // Only "mensagens" and "noticias" are recognised. Any other value, or no extra at all,
        // opens the report tab. For the two known values the stored count is reset to 0, so the
        // badge that onResume rebuilds afterwards shows 0 as well.
        String tag = getIntent().getStringExtra("notification");

        if (tag != null && tag.equals("mensagens"))
        {
            setFragment("frag_mensagens", new MensagensFragment(), getResources().getString(R.string.tab_mensagens));
            mBadge2 = addBadgeAt(2, 0);
            // The item-selected listener is registered only further down, so selecting the item
            // here moves the highlight without running the listener's fragment swap a second time.
            bnve.setCurrentItem(2);
            Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_MENSAGEM, 0);
        }
        else if (tag != null && tag.equals("noticias"))
        {
            setFragment("frag_noticias", new NoticiasFragment(), getResources().getString(R.string.tab_noticias));
            mBadge3 = addBadgeAt(3, 0);
            bnve.setCurrentItem(3);
            Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_FEED, 0);
        }
        else
            setFragment("frag_home", new RelatarFragment(), getResources().getString(R.string.tab_relatar));

        // Opening the messages or news tab zeroes both the visible badge and its stored count, so
        // the next onResume keeps it at 0.
        BottomNavigationView.OnNavigationItemSelectedListener navlistener = new BottomNavigationView.OnNavigationItemSelectedListener()
        {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item)
            {
                switch (item.getItemId())
                {
                    case R.id.tab1:

                        setFragment("frag_home", new RelatarFragment(), getResources().getString(R.string.tab_relatar));
                        break;

                    case R.id.tab2:

                        setFragment("frag_relatados", new RelatadosFragment(), getResources().getString(R.string.tab_relatados));
                        break;

                    case R.id.tab3:

                        mBadge2.setBadgeNumber(0);
                        Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_MENSAGEM, 0);
                        setFragment("frag_mensagens", new MensagensFragment(), getResources().getString(R.string.tab_mensagens));
                        break;

                    case R.id.tab4:

                        mBadge3.setBadgeNumber(0);
                        Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_FEED, 0);
                        setFragment("frag_sugestao", new NoticiasFragment(), getResources().getString(R.string.tab_noticias));
                        break;

                    case R.id.tab5:

                        setFragment("frag_ajustes", new AjustesFragment(), getResources().getString(R.string.tab_ajustes));
                        break;
                }
                // Returning true for every item, including unknown ids, lets the bar mark the
                // tapped item as selected.
                return true;
            }
        };

        bnve.setOnNavigationItemSelectedListener(navlistener);
        // Started on every onCreate, including after recreate().
        startService(new Intent(this, MyIDRegistraGCM.class));
    }

    /**
     * Sets the action bar title, then reuses a fragment already registered under the same tag if
     * there is one, otherwise the new instance passed in. Every switch is added to the back stack
     * under its tag. Because onBackPressed finishes the activity, those entries are never popped
     * by the back key.
     */
    private void setFragment(String tag, Fragment fragment, String title)
    {
        getSupportActionBar().setTitle(title);

        Fragment myFragment = getSupportFragmentManager().findFragmentByTag(tag);

        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.addToBackStack(tag);
        trans.replace(R.id.content, myFragment != null ? myFragment : fragment, tag);
        trans.commit();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Counts come from preferences, which other code raises and the tab listener resets to 0.
        mBadge2 = addBadgeAt(2, Preferencias.getPrefInt(getApplicationContext(), Preferencias.PREF_KEY_COUNT_MENSAGEM));
        mBadge3 = addBadgeAt(3, Preferencias.getPrefInt(getApplicationContext(), Preferencias.PREF_KEY_COUNT_FEED));

        ShortcutBadger.removeCount(MainActivity.this);
        Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_GLOBAL, 0);

        NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, not only those for the visible tab.
        nMgr.cancelAll();

        try
        {
            // Deletes all rows of the notification table. Any exception is caught and ignored, so
            // resuming continues even if the database call fails.
            notificacaoDao = PersistenceHelper.getInstance(this).getNotificacaoDao();
            notificacaoDao.deleteBuilder().delete();
        }catch (Exception e){}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Sign-up done: the tabs start again with the new profile; left without an account: the app closes.
        if (requestCode == REQUEST_CADASTRO)
        {
            // recreate() runs onCreate again, and this time the logged-in flag saved by sign-up is
            // found.
            if (resultCode == RESULT_OK) recreate();
            else finish();
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes the activity directly instead of unwinding the fragment back stack.
        finish();
    }

    /**
     * Delivered on the main thread because it touches views. A tipo of 1 updates the news badge,
     * and every other value updates the messages badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event)
    {
        if (event.getTipo() == 1)
            mBadge3.setBadgeNumber(event.getCount());
        else
            mBadge2.setBadgeNumber(event.getCount());
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // The registration lasts only from onStart to onStop, so events posted while the activity
        // is stopped do not reach it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Leaving the screen clears the launcher count and global counter, just as resuming does.
        ShortcutBadger.removeCount(MainActivity.this);
        Preferencias.savePref(getApplicationContext(), Preferencias.PREF_KEY_COUNT_GLOBAL, 0);
    }
}
