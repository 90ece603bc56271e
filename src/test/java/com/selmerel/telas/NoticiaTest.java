/*
 * Opens TelaNoticia with a Noticia built in code and passed as the noticia extra, then checks its
 * text fields and which photo views are visible. Photo loads finish on other threads, so esperar
 * polls the loading spinner before any state is asserted.
 */
package com.selmerel.telas;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.selmerel.modal.Noticia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.selmerel.Teste.idle;
import static org.junit.Assert.assertEquals;

/** A news item with its photo, and the retry button when the photo fails. */
@RunWith(RobolectricTestRunner.class)
public class NoticiaTest {

    private TelaNoticia abrir(String foto) {
        Noticia n = new Noticia();
        n.setTitle("Vacinação");
        n.setDescricao("Postos abertos no sábado.");
        n.setTimestamp(1700000000000L);
        n.setUrl_photo(foto);
        // The Noticia travels as an Intent extra, so the screen needs no database.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TelaNoticia.class).putExtra("noticia", n);
        return Robolectric.buildActivity(TelaNoticia.class, i).setup().get();
    }

    private int visivel(TelaNoticia t, int id) {
        return t.findViewById(id).getVisibility();
    }

    /** Picasso answers from its own threads: waits for the spinner to go. */
    private void esperar(TelaNoticia t) throws InterruptedException {
        // Polls at most 50 rounds of 100 ms, about five seconds, and leaves early once loading is
        // gone. idle runs the main-thread callbacks between sleeps.
        for (int i = 0; i < 50 && visivel(t, R.id.loading) == View.VISIBLE; i++) {
            Thread.sleep(100);
            idle();
        }
    }

    @Test
    public void showsTheNewsWithoutPhoto() {
        TelaNoticia t = abrir(null);
        assertEquals("Vacinação", ((TextView) t.findViewById(R.id.title)).getText().toString());
        // The expected date comes from the same Util.getTimeAgoPedro call with the same timestamp,
        // so both texts are formatted the same way.
        assertEquals(Util.getTimeAgoPedro(t, 1700000000000L), ((TextView) t.findViewById(R.id.data)).getText().toString());
        assertEquals("Postos abertos no sábado.", ((TextView) t.findViewById(R.id.descricao)).getText().toString());
        // With a null photo, carregando stays gone and view is shown.
        assertEquals(View.GONE, visivel(t, R.id.carregando));
        assertEquals(View.VISIBLE, visivel(t, R.id.view));
    }

    @Test
    public void failedPhotoOffersRetry() throws Exception {
        // A file URL to a path that does not exist makes the photo load fail.
        TelaNoticia t = abrir("file:///sem/foto.jpg");
        esperar(t);
        assertEquals(View.VISIBLE, visivel(t, R.id.baixar));
        assertEquals(View.GONE, visivel(t, R.id.iv));
        t.findViewById(R.id.baixar).performClick();
        // The click hides baixar and shows loading at once, before the retry ends. After waiting,
        // the same failure brings baixar back.
        assertEquals(View.GONE, visivel(t, R.id.baixar));
        assertEquals(View.VISIBLE, visivel(t, R.id.loading));
        esperar(t);
        assertEquals(View.VISIBLE, visivel(t, R.id.baixar));
    }
}
