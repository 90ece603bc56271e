// Stand-in for the crop screen of the unserved com.theartofdev.edmodo:android-image-cropper library: shows the picked image and saves it as a JPEG on confirm.
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CropImageActivity extends Activity {

    private Bitmap imagem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getParcelableExtra(CropImage.EXTRA_SOURCE);
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            imagem = BitmapFactory.decodeStream(in);
            if (imagem == null)
                throw new IOException("Imagem ilegível: " + uri);
        } catch (Exception e) {
            devolver(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }

        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageBitmap(imagem);
        Button confirmar = new Button(this);
        confirmar.setText("Confirmar");
        confirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                salvar();
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(imageView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(confirmar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    private void salvar() {
        File arquivo = new File(getCacheDir(), "cropped_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream out = new FileOutputStream(arquivo)) {
            // Compresses the whole decoded bitmap with no crop region chosen, unlike the library's
            // screen, which lets the user drag a crop window and saves only that part.
            imagem.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            devolver(CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE, null, e);
            return;
        }
        devolver(RESULT_OK, Uri.fromFile(arquivo), null);
    }

    private void devolver(int codigo, Uri uri, Exception erro) {
        setResult(codigo, new Intent().putExtra(CropImage.EXTRA_RESULT, new CropImage.ActivityResult(uri, erro)));
        finish();
    }
}
