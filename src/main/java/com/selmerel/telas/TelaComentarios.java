/*
 * Shows and posts the comments for one service record stored in Firebase Realtime Database under
 * comentarios/<user id>/<service id>. On creation it reads the service id and status from the
 * intent and builds a reversed list. After a one-second delay, if there is a connection, it
 * attaches two live listeners: one on the service status, which switches between the read-only
 * banner and the input bar, and one on the newest ten comments. Each comment triggers a one-shot
 * lookup of its author under users before it is merged into the screen's list, sorted and
 * shown. Older pages come through the adapter's load-more callback. Posting writes the comment and
 * several sync markers in one multi-path update, and a background thread refreshes the list every
 * minute while the screen is in front.
 */
package com.selmerel.telas;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.selmerel.R;
import com.selmerel.adapter.ComentariosAdapter;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.interfaces.OnLoadMoreListener;
import com.selmerel.modal.Comentario;
import com.selmerel.modal.User;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TelaComentarios extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener  {

    /**
     * Static, so it outlives the activity; it is set only when the intent carries the extra, and
     * otherwise keeps the value from an earlier launch. Every comment and service path is built
     * from it.
     */
    private static String idServico;
    /**
     * Service status; 1 or 2 shows the no-message banner and hides the input bar. It is first
     * taken from the intent, then overwritten by the live service listener in initServico.
     */
    private static int mStatus;

    private ImageView btSend;
    private RelativeLayout rel_not_message, rel_edit_message;
    private EditText edComment;
    private ProgressDialog dialog;

    private Button btVazio, btAtualizar;
    private ProgressBar progressBarInit;

    private User usuario;
    private Gson gson = new Gson();

    /**
     * Shared with the adapter as the same instance, so every add, remove or sort here must be
     * followed by a notify call. During paging it briefly holds a null entry used as the loading
     * row.
     */
    private List<Comentario> mListComentarios;
    private ComentariosAdapter comentariosAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Becomes true once a page query returns at most one child, which blocks further load-more
     * requests; onResume sets it back to false.
     */
    private static boolean page_load_fim = false;
    /**
     * True between onResume and onPause; the minute thread in runClock reads it to decide whether
     * to refresh and reschedule.
     */
    private static boolean IS_ON_TOP = false;
    private static Thread mThread;

    /**
     * Root reference reused to attach and detach the comment listener and to read users;
     * saveComment and reset each replace it with a fresh root reference.
     */
    private DatabaseReference mDatabase;
    private ValueEventListener mListener;

    /**
     * Kept together with its listener so onDestroy can detach the status listener from the same
     * path.
     */
    private DatabaseReference mDatabaseServico;
    private ValueEventListener mListenerServico;

    /**
     * Count author lookups as they return in the current batch (index for reset, index2 for
     * paging), so the last callback knows the batch is complete.
     */
    private int index, index2;

    /**
     * Shared by all three buttons, so a tap on any of them blocks taps on the others for one
     * second.
     */
    private long lastClickTime = 0;

    /**
     * Created on the main thread in onCreate, so its delayed runnables touch views safely on that
     * thread.
     */
    protected Handler handler ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_comentarios);

        Bundle extras = getIntent().getExtras();

        // Extras are read only when present, so the static fields are never cleared here.
        if (getIntent().hasExtra("idServico")){
            idServico = extras.getString("idServico");
        }

        if (getIntent().hasExtra("mStatus")){
            mStatus = extras.getInt("mStatus");
        }

        rel_not_message = findViewById(R.id.not_message);
        rel_edit_message = findViewById(R.id.edit_message);
        mRecyclerView = findViewById(R.id.rv_list1);
        progressBarInit = findViewById(R.id.progressBarInit);

        // The cached profile JSON is parsed once; its id is the user segment of every comment path
        // below.
        String json = Preferencias.getPrefString(this, Preferencias.PREF_KEY_PERFIL);
        usuario = gson.fromJson(json, User.class);

        handler = new Handler();

        btVazio = findViewById(R.id.button_vazio);
        btVazio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Debounce: a second tap within 1000 ms of the last accepted tap on any button is
                // ignored.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;

                lastClickTime = SystemClock.elapsedRealtime();

                btVazio.setVisibility(View.GONE);
                btAtualizar.setVisibility(View.GONE);
                progressBarInit.setVisibility(View.VISIBLE);

                //remove o listener atual
                mDatabase.child("comentarios")
                        .child(usuario.getId())
                        .child(idServico).removeEventListener(mListener);

                // After one second, being offline brings back the retry button, while being online
                // calls reset, which attaches a new comment listener in place of the one removed
                // above.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!Util.verifyConnection(getApplicationContext())){
                            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                            progressBarInit.setVisibility(View.GONE);
                            btAtualizar.setVisibility(View.VISIBLE);
                        }else {
                            reset();
                        }
                    }
                }, 1000);

            }
        });

        btAtualizar = findViewById(R.id.button_atualizar);
        btAtualizar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();

                btAtualizar.setVisibility(View.GONE);
                btVazio.setVisibility(View.GONE);
                progressBarInit.setVisibility(View.VISIBLE);

                // Retry also calls initServico, because the first delayed attempt in onCreate
                // skips both listeners when offline.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(!Util.verifyConnection(getApplicationContext())){
                            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                            progressBarInit.setVisibility(View.GONE);
                            btAtualizar.setVisibility(View.VISIBLE);
                        }else {
                            initServico();
                            reset();
                        }
                    }
                }, 1000);
            }
        });

        btSend = findViewById(R.id.send_comment);
        // Starts disabled; the text watcher below enables it and tints it once the field holds at
        // least one character.
        btSend.setEnabled(false);
        btSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000)
                    return;
                lastClickTime = SystemClock.elapsedRealtime();

                if(!Util.verifyConnection(getApplicationContext()))
                {
                    Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // An empty field posts nothing. The progress dialog opened here is dismissed in
                // the completion callback of saveComment.
                if(edComment.getText().length() > 0) {
                    dialog = ProgressDialog.show(TelaComentarios.this, "", getResources().getString(R.string.process), true);
                    saveComment();
                }
            }
        });

        edComment = findViewById(R.id.editText2);
        edComment.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Any non-empty text, even only spaces, enables sending and applies the primary
                // color; clearing the field greys the button and disables it again.
                if(s.length() > 0){
                    btSend.setColorFilter(ContextCompat.getColor(TelaComentarios.this, R.color.colorPrimary));
                    btSend.setEnabled(true);
                }else{
                    btSend.setColorFilter(ContextCompat.getColor(TelaComentarios.this, R.color.colorDividir));
                    btSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Runs before the delayed first load so the list and adapter exist before any listener
        // callback adds comments to them.
        init();

        // The first load waits one second, then checks the connection; offline shows only the
        // retry button, and the progress bar stays visible.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!Util.verifyConnection(TelaComentarios.this)){
                    Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
                    btAtualizar.setVisibility(View.VISIBLE);
                }else {
                    initServico();
                    reset();
                }
            }
        }, 1000);
    }

    /**
     * Re-reads the profile, then push() creates a unique chronological key on the client without
     * writing anything, so the same key can be reused in several paths of one update.
     */
    public void saveComment(){

        String json = Preferencias.getPrefString(this, Preferencias.PREF_KEY_PERFIL);
        User user = gson.fromJson(json, User.class);

        mDatabase = FirebaseDatabase.getInstance().getReference();
        String key = mDatabase.child("comentarios").child(user.getId()).child(idServico).push().getKey();

        // ServerValue.TIMESTAMP is a placeholder that the server replaces with its own time in
        // milliseconds, so ordering uses server time and not the device clock.
        Map timestamp = ServerValue.TIMESTAMP;

        HashMap<String, Object> postValues = new HashMap<String, Object>();
        postValues.put("id_user", user.getId());
        postValues.put("comment", edComment.getText().toString());
        postValues.put("timestamp", timestamp);

        // All four paths go in one updateChildren call, which the database applies atomically: the
        // comment itself, a true flag keyed by the comment key under count_mg, and a sync time on
        // both the service and the user's entry for that service.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/comentarios/"+ user.getId() + "/" + idServico + "/" + key, postValues);
        childUpdates.put("/servicos/"+ idServico + "/" + "count_mg/" + key, true);
        childUpdates.put("/servicos/"+ idServico + "/sync_resolvedor", timestamp);
        childUpdates.put("/servicos_per_municipes/"+ user.getId() + "/" + idServico + "/" + "sync", timestamp);

        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference ref) {
                // Dismissed on both outcomes, before the result is checked.
                dialog.dismiss();
                if (databaseError != null){

                    //popup mensagems
                    new AlertDialog.Builder(TelaComentarios.this, R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.descricao118)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) { }
                            })
                            .show();
                }
                else {

                    // The new comment is not added here; it arrives through the live listener from
                    // reset. Clearing the field also disables the send button through the text
                    // watcher.
                    edComment.setText("");
                    edComment.clearFocus();
                    //scroll to position 0
                    mRecyclerView.scrollToPosition(0);
                    Util.hideSoftKeyboard(TelaComentarios.this);
                }
            }
        });
    }

    private void init(){

        // status 1 ou 2: não permite novos comentários
        if(mStatus == 1 || mStatus == 2){
            rel_not_message.setVisibility(View.VISIBLE);
            rel_edit_message.setVisibility(View.GONE);
        }else{
            rel_not_message.setVisibility(View.GONE);
            rel_edit_message.setVisibility(View.VISIBLE);
        }

        mRecyclerView.setHasFixedSize(true);

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout places item 0 at the bottom and fills upward, so the view opens at the
        // bottom like a chat. Scrolling to position 0 therefore means scrolling to the bottom
        // edge.
        mLinearLayoutManager.setReverseLayout(true);
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);

        // A new list and adapter are made on each creation.
        mListComentarios = new ArrayList<>();
        comentariosAdapter = new ComentariosAdapter(this, mListComentarios, mRecyclerView);
        mRecyclerView.setAdapter(comentariosAdapter);

        //Carregar mais itens da lista
        comentariosAdapter.setOnLoadMoreListener(new OnLoadMoreListener() {

            @Override
            public void onLoadMore() {

                // Paging runs only while the end has not been reached and only when at least ten
                // items are loaded; a first window of fewer than ten means the whole thread is
                // already on screen.
                if(!page_load_fim) {

                    if(mListComentarios.size() >= 10) {

                        // Appends the null loading row; the change is posted to the RecyclerView
                        // because adapters must not be changed during its scroll callback.
                        mRecyclerView.post(new Runnable() {
                            public void run() {
                                mListComentarios.add(null);
                                comentariosAdapter.notifyItemInserted(mListComentarios.size() - 1);
                            }
                        });

                        // One second later, size minus 2 skips the trailing null and takes the
                        // last real comment's timestamp as the page anchor. For example, 10
                        // comments plus the placeholder gives size 11, so index 9 is read.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                Paginacao(mListComentarios.get(mListComentarios.size() - 2).getTimestamp());
                            }
                        }, 1000);
                    }
                }
            }
        });
    }

    /**
     * Live listener: it fires once with the current value and again on every change, so the input
     * bar hides or shows if the status changes while the screen is open.
     */
    private void initServico(){
        // A retry replaces the status listener, so the one attached before is detached first.
        if (mListenerServico != null)
            mDatabaseServico.child("servicos").child(idServico).removeEventListener(mListenerServico);
        mDatabaseServico = FirebaseDatabase.getInstance().getReference();

        mListenerServico = mDatabaseServico.child("servicos").child(idServico)
                .addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(final DataSnapshot dataSnapshot) {

                        // A missing status becomes -1, which falls into the else branch and shows
                        // the input bar.
                        mStatus = (dataSnapshot.child("status").getValue() != null ? dataSnapshot.child("status").getValue(Integer.class) : -1);

                        if(mStatus == 1 || mStatus == 2){
                            rel_not_message.setVisibility(View.VISIBLE);
                            rel_edit_message.setVisibility(View.GONE);
                        }else{
                            rel_not_message.setVisibility(View.GONE);
                            rel_edit_message.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }

    /**
     * Listens to the ten newest comments. The listener fires once at start and again whenever that
     * window changes, such as a new comment pushing the oldest one out.
     */
    private void reset() {

        mListener = new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshotComentario) {

                // Reset on every delivery, because each delivery starts a new batch of author
                // lookups.
                index = 1;
                final long tamanho = dataSnapshotComentario.getChildrenCount();

                // An empty thread shows the btVazio button, whose handler removes this listener
                // and calls reset again.
                if(tamanho == 0) {
                    progressBarInit.setVisibility(View.GONE);
                    mRecyclerView.setVisibility(View.GONE);
                    btVazio.setVisibility(View.VISIBLE);
                }else {

                    // Each comment starts its own one-shot read of users/<id_user>. Callbacks may
                    // return in any order, so each Comentario is built inside its callback, while
                    // snapComentario is captured from this loop.
                    for (final DataSnapshot snapComentario : dataSnapshotComentario.getChildren()) {

                        String id_user = null;
                        if (snapComentario.child("id_user").getValue() != null) {
                            id_user  = snapComentario.child("id_user").getValue(String.class);
                        }

                        mDatabase.child("users").child(id_user).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshotUser) {

                                String nome = null;
                                String url_photo = null;

                                if (dataSnapshotUser.child("nome").getValue() != null) {
                                    nome  = dataSnapshotUser.child("nome").getValue(String.class);
                                }

                                String key = snapComentario.getKey();

                                String msg = null;
                                if (snapComentario.child("comment").getValue() != null) {
                                    msg  = snapComentario.child("comment").getValue(String.class);
                                }

                                long timestamp = -1;
                                if (snapComentario.child("timestamp").getValue() != null) {
                                    timestamp  = snapComentario.child("timestamp").getValue(Long.class);
                                }

                                boolean tipo = false;
                                if (snapComentario.child("tipo").getValue() != null) {
                                    tipo  = snapComentario.child("tipo").getValue(Boolean.class);
                                }

                                // A true tipo marks a staff reply: the name becomes the
                                // atendimento string and the photo stays null. For other comments,
                                // the photo is read only when the user has a nome.
                                if(tipo) {
                                    nome = getResources().getString(R.string.atendimento);
                                }else{
                                    if (dataSnapshotUser.child("nome").getValue() != null)
                                        url_photo  = dataSnapshotUser.child("url_photo").getValue(String.class);
                                }

                                Comentario comentario = new Comentario();
                                comentario.setKey(key);
                                comentario.setTitle(nome);
                                comentario.setUrl_photo(url_photo);
                                comentario.setBody(msg);
                                comentario.setTimestamp(timestamp);
                                comentario.setTipo(tipo);

                                // Every delivery includes comments already in the list, so only
                                // keys not yet present are added. The list is never cleared, so
                                // comments that drop out of the ten-item window stay on screen.
                                if (!containsId(mListComentarios, comentario.getKey())) {
                                    mListComentarios.add(comentario);
                                }

                                // The batch completes when the number of returned lookups equals
                                // the child count. With tamanho 3, the callbacks see index 1, 2
                                // and 3, and only the third one sorts and refreshes. index is
                                // incremented after the check.
                                if (tamanho == index) {
                                    Collections.sort(mListComentarios);
                                    comentariosAdapter.notifyDataSetChanged();

                                    btVazio.setVisibility(View.GONE);
                                    progressBarInit.setVisibility(View.GONE);
                                    mRecyclerView.setVisibility(View.VISIBLE);
                                }

                                index = index + 1;
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };

        // orderByChild on timestamp with limitToLast(10) selects the ten largest timestamps, which
        // are the newest comments.
        mDatabase = FirebaseDatabase.getInstance().getReference();
        mDatabase.child("comentarios")
                .child(usuario.getId())
                .child(idServico)
                .orderByChild("timestamp")
                .limitToLast(10)
                .addValueEventListener(mListener);
    }

    /**
     * Loads the comments at or before the given timestamp, so the anchor comment comes back too.
     * Offline, it shows the snackbar, removes the null loading row and lets a later scroll retry.
     */
    private void Paginacao(long last_timestamp){

        if(!Util.verifyConnection(this)) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao, Snackbar.LENGTH_SHORT).show();
            mListComentarios.remove(mListComentarios.size() - 1);
            comentariosAdapter.notifyItemRemoved(mListComentarios.size());
            comentariosAdapter.setLoaded();
            return;
        }

        // endAt includes the anchor itself, so limitToLast(11) returns the anchor plus up to ten
        // older comments. If only 4 older ones exist, 5 children come back.
        FirebaseDatabase.getInstance().getReference()
                .child("comentarios")
                .child(usuario.getId())
                .child(idServico)
                .orderByChild("timestamp").endAt(last_timestamp).limitToLast(11).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshotComentario) {

                index2 = 1;
                final long tamanho2 = dataSnapshotComentario.getChildrenCount();

                // Removes the trailing null loading row. The notify position is the new size,
                // which is the row's old index.
                mListComentarios.remove(mListComentarios.size() - 1);
                comentariosAdapter.notifyItemRemoved(mListComentarios.size());

                // A result with only the anchor, or nothing, means no older comments exist. Paging
                // stops until the next onResume, and setLoaded lets the adapter accept later
                // load-more calls.
                if (tamanho2 <= 1) {
                    page_load_fim = true;
                    comentariosAdapter.setLoaded();
                    return;
                }else {

                    for (final DataSnapshot snapComentario : dataSnapshotComentario.getChildren()) {

                        String id_user = null;
                        if (snapComentario.child("id_user").getValue() != null) {
                            id_user  = snapComentario.child("id_user").getValue(String.class);
                        }

                        // The anchor's lookup also runs and is counted, so the batch still
                        // completes even though containsId rejects the anchor.
                        mDatabase.child("users").child(id_user).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshotUser) {

                                String nome = null;
                                if (dataSnapshotUser.child("nome").getValue() != null) {
                                    nome  = dataSnapshotUser.child("nome").getValue(String.class);
                                }

                                String url_photo = null;
                                if (dataSnapshotUser.child("url_photo").getValue() != null) {
                                    url_photo  = dataSnapshotUser.child("url_photo").getValue(String.class);
                                }

                                String key = snapComentario.getKey();

                                String msg = null;
                                if (snapComentario.child("comment").getValue() != null) {
                                    msg  = snapComentario.child("comment").getValue(String.class);
                                }

                                long timestamp = -1;
                                if (snapComentario.child("timestamp").getValue() != null) {
                                    timestamp  = snapComentario.child("timestamp").getValue(Long.class);
                                }

                                boolean tipo = false;
                                if (snapComentario.child("tipo").getValue() != null) {
                                    tipo  = snapComentario.child("tipo").getValue(Boolean.class);
                                }

                                // Here tipo only swaps the name; the photo read above is kept.
                                if(tipo) {
                                    nome = getResources().getString(R.string.atendimento);
                                }

                                Comentario comentario = new Comentario();
                                comentario.setKey(key);
                                comentario.setTitle(nome);
                                comentario.setUrl_photo(url_photo);
                                comentario.setBody(msg);
                                comentario.setTimestamp(timestamp);
                                comentario.setTipo(tipo);

                                if (!containsId(mListComentarios, comentario.getKey())) {
                                    // Older comments are inserted at the front; the sort at the
                                    // end of the batch decides the final order anyway.
                                    mListComentarios.add(0, comentario);
                                }

                                // On the last returned lookup, the list is sorted and redrawn
                                // once, and setLoaded lets the adapter ask for the next page.
                                if (tamanho2 == index2) {
                                    Collections.sort(mListComentarios);
                                    comentariosAdapter.notifyDataSetChanged();
                                    comentariosAdapter.setLoaded();
                                }

                                index2 = index2 + 1;
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                mListComentarios.remove(mListComentarios.size() - 1);
                comentariosAdapter.notifyItemRemoved(mListComentarios.size());
                comentariosAdapter.setLoaded();
            }
        });
    }

    /**
     * Linear scan that matches keys exactly (compareTo returns 0). It runs once per incoming
     * comment, so each batch costs list size times batch size comparisons.
     */
    private static boolean containsId(List<Comentario> list, String id) {
        for (Comentario item : list) {
            if (item.getKey().compareTo(id) == 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar Up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;

            default:
                // If we got here, the user's action was not recognized.
                // Invoke the superclass to handle it.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each return to the screen allows paging again and starts a new minute clock.
        page_load_fim = false;
        IS_ON_TOP = true;

        runClock();
    }

    @Override
    public void onPause() {
        super.onPause();
        IS_ON_TOP = false;
    }

    /**
     * A plain thread sleeps 60 s off the UI thread, then, only if the screen is in front, redraws
     * the list on the UI thread. The chain reschedules itself only when the list is not empty.
     * Otherwise it stops until the next onResume.
     */
    private void runClock() {

        mThread = new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(60 * 1000);
                if (IS_ON_TOP) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if(mListComentarios.size() > 0){
                                comentariosAdapter.notifyDataSetChanged();
                                runClock();
                            }
                        }
                    });
                }
            }
        };
        mThread.start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A first load or retry still waiting would attach listeners after this point.
        handler.removeCallbacksAndMessages(null);

        // Detaches both live listeners using the same paths they were attached to; the one-shot
        // user reads need no removal.
        if(mDatabase != null) {
            //remove o listener atual
            if (mListener != null) {
                mDatabase.child("comentarios")
                        .child(usuario.getId())
                        .child(idServico).removeEventListener(mListener);
            }
            if (mDatabaseServico != null && mListenerServico != null) {
                mDatabaseServico.child("servicos").child(idServico).removeEventListener(mListenerServico);
            }
        }
    }

    /**
     * Required by SwipeRefreshLayout.OnRefreshListener; a pull to refresh does nothing here.
     */
    @Override
    public void onRefresh() {

    }

}
