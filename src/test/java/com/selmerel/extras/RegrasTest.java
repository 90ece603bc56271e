/*
 * Checks the helper rules that the screens rely on, with each test calling static helpers directly
 * on the Robolectric application context. Input masks are checked as plain string functions and as
 * a text watcher on a live EditText. Relative-time, date and protocol texts are compared with
 * strings built from the same resources and patterns. The server record, four preference types and
 * the ORMLite notification table are checked for their defaults, saved values and query order.
 */
package com.selmerel.extras;

import android.app.Application;
import android.widget.EditText;

import com.selmerel.R;
import com.selmerel.database.PersistenceHelper;
import com.selmerel.modal.Notificacao;
import com.j256.ormlite.dao.Dao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the screens rest on: masks, time and protocol texts, the server, preferences, the local table. */
@RunWith(RobolectricTestRunner.class)
public class RegrasTest {

    /**
     * This is the context passed to every helper here; the preference test asserts empty defaults,
     * so each test expects to start with no saved preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void masksFormatAsTypedAndUnmask() {
        // The CPF mask puts dots and a dash between the 11 digits: 123, 456, 789, then 09.
        assertEquals("123.456.789-09", Mask.mask(Mask.CPF_MASK, "12345678909"));
        // With only four digits typed, the mask stops after the fourth and adds no trailing
        // separators, giving "123.4"; this is what lets it format text as it is typed.
        assertEquals("123.4", Mask.mask(Mask.CPF_MASK, "1234"));
        // unmask keeps only the digits and drops the plus sign, spaces, parentheses and dash.
        assertEquals("5516991234567", Mask.unmask("+55 (16) 99123-4567"));
        EditText phone = new EditText(app);
        // The watcher from insert reformats the field on each change, so a plain setText of 13
        // digits already shows the masked phone.
        phone.addTextChangedListener(Mask.insert(Mask.CODE_PHONE_MASK, phone));
        phone.setText("5516991234567");
        assertEquals("+55 (16) 99123-4567", phone.getText().toString());
    }

    @Test
    public void timeDateAndProtocolTexts() {
        long agora = System.currentTimeMillis();
        // Thirty seconds back gets the shortest wording, R.string.time1, with no time filled in.
        assertEquals(app.getString(R.string.time1), Util.getTimeAgoPedro(app, agora - 30000));
        // Thirty hours back is past one day, so the text switches to time6 with only the hour and
        // minute filled in.
        long ontem = agora - 30L * 3600000;
        assertEquals(String.format(app.getString(R.string.time6), new SimpleDateFormat("HH:mm").format(new Date(ontem))),
                Util.getTimeAgoPedro(app, ontem));
        // Ten days back switches to the at text, which takes a full day, month and year plus the
        // time.
        long antes = agora - 10L * 86400000;
        assertEquals(String.format(app.getString(R.string.at), new SimpleDateFormat("dd MMMM yyyy").format(new Date(antes)),
                new SimpleDateFormat("HH:mm").format(new Date(antes))), Util.getTimeAgoPedro(app, antes));
        // A zero timestamp gives null instead of a text.
        assertNull(Util.getTimeAgoPedro(app, 0));

        String dia = new SimpleDateFormat("dd/MM/yyyy").format(new Date(1700000000000L));
        // Both calls must give the same day: 1700000000L is 1700000000000L divided by 1000, so
        // getFormatDate has to scale the shorter value before formatting it as dd/MM/yyyy.
        assertEquals(dia, Util.getFormatDate(app, 1700000000000L));
        assertEquals(dia, Util.getFormatDate(app, 1700000000L)); // seconds are read as such
        // The 17-digit protocol id comes back as three dot-separated groups of 4, 4 and 5 digits:
        // 2023, 1700, 00000.
        assertEquals("2023.1700.00000", Util.formatProtocolo("20231700000000000"));
        // The result is the second argument minus the first: 5000 - 10000 = -5000.
        assertEquals(-5000, Util.getDateDiff(10000, 5000));
    }

    @Test
    public void thisAppGetsTheSelmerelServerWithItsClub() {
        // getCity takes no arguments and gives the single server record this build uses.
        AplicationID.Server s = AplicationID.getCity();
        assertEquals("selmerel", s.getId());
        assertTrue(s.getClub());
        assertFalse(s.getLoginClub());
        // This is the same club topic that PushTest expects a signed-in device to subscribe to.
        assertEquals("g2canaldemo_cupom_android", s.getClub_notification());
        // Coverage is a list, and its first entry names the city "all".
        assertEquals("all", s.getCobertura().get(0).getCity());
    }

    @Test
    public void preferencesReadDefaultsThenSavedValues() {
        // Each getter falls back to an empty string, false or zero when nothing was saved under
        // the key.
        assertEquals("", Preferencias.getPrefString(app, Preferencias.PREF_KEY_PERFIL));
        assertFalse(Preferencias.getPrefBoolean(app, Preferencias.PREF_KEY_LOGADO));
        assertEquals(0, Preferencias.getPrefInt(app, Preferencias.PREF_KEY_COUNT_FEED));
        assertEquals(0, Preferencias.getPrefLong(app, Preferencias.PREF_KEY_CODE_SMS));
        // savePref is overloaded for String, boolean, int and long, and each value is read back
        // below with the getter of its own type.
        Preferencias.savePref(app, Preferencias.PREF_KEY_PERFIL, "{}");
        Preferencias.savePref(app, Preferencias.PREF_KEY_LOGADO, true);
        Preferencias.savePref(app, Preferencias.PREF_KEY_COUNT_FEED, 4);
        Preferencias.savePref(app, Preferencias.PREF_KEY_CODE_SMS, 1700000000000L);
        assertEquals("{}", Preferencias.getPrefString(app, Preferencias.PREF_KEY_PERFIL));
        assertTrue(Preferencias.getPrefBoolean(app, Preferencias.PREF_KEY_LOGADO));
        assertEquals(4, Preferencias.getPrefInt(app, Preferencias.PREF_KEY_COUNT_FEED));
        assertEquals(1700000000000L, Preferencias.getPrefLong(app, Preferencias.PREF_KEY_CODE_SMS));
    }

    @Test
    public void storedMessagesComeBackNewestFirst() throws Exception {
        // The helper's notification DAO writes the rows that the query below reads back.
        Dao<Notificacao, Integer> dao = PersistenceHelper.getInstance(app).getNotificacaoDao();
        // Rows go in out of date order (oldest, newest, middle), so the result below cannot be
        // plain insertion order.
        dao.create(new Notificacao("Relato 1", "primeira", new Date(1700000000000L)));
        dao.create(new Notificacao("Relato 2", "terceira", new Date(1720000000000L)));
        dao.create(new Notificacao("Relato 3", "segunda", new Date(1710000000000L)));
        // orderBy with false sorts dataNotificacao descending (1720000000000, 1710000000000,
        // 1700000000000), so "terceira" comes first and "Relato 1" last.
        List<Notificacao> lista = dao.queryBuilder().orderBy("dataNotificacao", false).query();
        assertEquals("terceira", lista.get(0).getTextoNotificacao());
        assertEquals("Relato 1", lista.get(2).getTitleNotificacao());
        // The runtime DAO counts the same three rows, so both DAOs read one table.
        assertEquals(3, PersistenceHelper.getInstance(app).getNotificacaoRuntimeDao().countOf());
    }
}
