/*
 * Displays one news item received through the intent extra "noticia": its title, its timestamp
 * passed through Util.getTimeAgoPedro, its description and, when it has a photo URL, the photo
 * loaded with Picasso. While the photo downloads only the loading container and its spinner are
 * visible; Picasso's callback then shows either the image or the mBaixar button, and tapping that
 * button repeats the same load. Every branch and callback coordinates only by rewriting the
 * visibility of view, carregar, loadingImg, image and mBaixar, so each one sets all the views it
 * depends on.
 */
package com.selmerel.telas;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Util;
import com.selmerel.modal.Noticia;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;

public class TelaNoticia extends AppCompatActivity {

    private RelativeLayout carregar;
    private TextView data;
    private TextView descricao;
    private Noticia noticia;
    private ValueEventListener mListener;
    private TextView title;
    private ImageView image;
    private TextView mData;
    private ProgressBar loadingImg;
    private Button mBaixar;
    private View view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tela_noticia);
        carregar = findViewById(R.id.carregando);
        loadingImg = findViewById(R.id.loading);
        view = findViewById(R.id.view);
        mBaixar = findViewById(R.id.baixar);
        title = findViewById(R.id.title);
        mData = findViewById(R.id.data);
        image = findViewById(R.id.iv);
        descricao = findViewById(R.id.descricao);

        // The news item must be read before init(), because init() reads its title, timestamp,
        // description and photo URL, so callers must put a Noticia under "noticia".
        Bundle bundle = getIntent().getExtras();
        if (getIntent().hasExtra("noticia")) {
            noticia = (Noticia) bundle.getSerializable("noticia");
        }

        init();

    }

    private void init(){
        title.setText(noticia.getTitle().toString());
        mData.setText(Util.getTimeAgoPedro(this, noticia.getTimestamp()));
        descricao.setText(noticia.getDescricao().toString());

        // Without a photo URL the loading container is hidden and the placeholder view is shown;
        // image and mBaixar keep their layout state.
        if(noticia.getUrl_photo() == null){
            carregar.setVisibility(View.GONE);
            view.setVisibility(View.VISIBLE);
        }else {
            // All competing views are hidden before the asynchronous load, so only the spinner
            // shows until one callback makes either the image or the retry button visible.
            mBaixar.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            image.setVisibility(View.GONE);
            loadingImg.setVisibility(View.VISIBLE);
            carregar.setVisibility(View.VISIBLE);

            // Picasso runs these callbacks later on the main thread: onSuccess reveals the image,
            // while onError hides the spinner and offers mBaixar as a way to try again.
            Picasso.with(this).load(noticia.getUrl_photo().toString()).into(image, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    loadingImg.setVisibility(View.GONE);
                    mBaixar.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    image.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    loadingImg.setVisibility(View.GONE);
                    view.setVisibility(View.GONE);
                    image.setVisibility(View.GONE);
                    mBaixar.setVisibility(View.VISIBLE);
                }
            });
            // The URL is copied into a final local so the anonymous click listener can reuse it on
            // every retry.
            final String urlPhoto = noticia.getUrl_photo().toString();
            mBaixar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (urlPhoto != null) {
                        // A retry resets the views exactly as the first attempt did, so after each
                        // failure the button can be tapped again and the same cycle repeats.
                        mBaixar.setVisibility(View.GONE);
                        view.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        loadingImg.setVisibility(View.VISIBLE);
                        carregar.setVisibility(View.VISIBLE);
                        Picasso.with(TelaNoticia.this).load(urlPhoto).into(image, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                loadingImg.setVisibility(View.GONE);
                                mBaixar.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                image.setVisibility(View.VISIBLE);

                            }

                            @Override
                            public void onError() {
                                loadingImg.setVisibility(View.GONE);
                                view.setVisibility(View.GONE);
                                image.setVisibility(View.GONE);
                                mBaixar.setVisibility(View.VISIBLE);

                            }
                        });
                    } else {
                        loadingImg.setVisibility(View.GONE);
                        mBaixar.setVisibility(View.GONE);
                        image.setVisibility(View.GONE);
                        carregar.setVisibility(View.GONE);
                        view.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }


}
