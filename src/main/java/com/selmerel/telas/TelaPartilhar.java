/*
 * Lets a signed-in user report a problem of the type received as mProblema, optionally with the
 * address in mEndereco and a cropped photo. onCreate stores both extras in static fields, and
 * initView shows or hides the logo, address and photo sections according to flags on the Problema.
 * The photo path runs from onSelectImageClick through possible permission requests to the image
 * picker and the cropper, and ends in onActivityResult, which sets imagemFile. Sending goes from
 * insertProblema to SaveImage (a Firebase Storage upload) and then to SaveDados, or straight to
 * SaveDados when there is no photo. SaveDados writes three database nodes in a single update, and
 * the shared progress dialog is dismissed only by the upload-failure or write-completion
 * callbacks.
 */
package com.selmerel.telas;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.selmerel.R;
import com.selmerel.extras.Preferencias;
import com.selmerel.extras.Util;
import com.selmerel.modal.Endereco;
import com.selmerel.modal.Problema;
import com.selmerel.modal.User;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class TelaPartilhar extends AppCompatActivity {

    public static final String TAG = "Partilhar";
    private static Address mCoordenadas;
    protected ImageView image_select;
    /**
     * Static, so the values outlive this instance; each onCreate that receives extras overwrites
     * them.
     */
    private static Endereco mEndereco;
    private static Problema mManif;
    private RelativeLayout mRelativeLayoutLogo;
    private LinearLayout mLinearLayoutEndereco;
    private RelativeLayout mRelativeLayoutPhoto;
    private Button mEnviar;
    private Button mBaixar;
    private ImageView logo;
    private ProgressBar loadingImg;
    private EditText mDescricao;
    private TextView label_app,mProblema, mEnd, mCidade;
    private FirebaseStorage storage;
    private DatabaseReference mDatabase;
    private View view1, view2;

    private ProgressDialog dialog;
    /**
     * Stays null until a crop succeeds, and insertProblema checks it to decide whether a photo is
     * uploaded.
     */
    private File imagemFile = null;
    /**
     * Holds the picked image across the storage permission request so onRequestPermissionsResult
     * can start the crop afterwards.
     */
    private Uri mCropImageUri;
    /**
     * Time of the last accepted send tap, in SystemClock.elapsedRealtime milliseconds.
     */
    private long lastClickTime = 0;
    private static int totalSize = 0;
    /**
     * Parses the stored user profile JSON into a User in SaveImage and SaveDados.
     */
    private Gson gson = new Gson();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_tela_partilhar);

        Bundle bundle = getIntent().getExtras();
        // Without extras the static fields keep earlier values, yet initView reads mManif and
        // SaveDados reads mEndereco even when geo is off, so callers should pass both.
        if (bundle != null) {
            mEndereco = (Endereco) bundle.getSerializable("mEndereco");
            mManif = (Problema) bundle.getSerializable("mProblema");
        }


        mRelativeLayoutLogo = findViewById(R.id.mRelativeLayout1);
        logo = findViewById(R.id.logo);
        loadingImg = findViewById(R.id.loading);
        mBaixar = findViewById(R.id.baixar);
        mLinearLayoutEndereco = findViewById(R.id.linearlayout_endereco);
        view1 = findViewById(R.id.view1);
        mRelativeLayoutPhoto = findViewById(R.id.relative_photo);
        view2 = findViewById(R.id.view2);
        image_select = findViewById(R.id.image_select);
        // The add-problem drawable is shown until a cropped photo replaces it in onActivityResult.
        Picasso.with(this).load(R.drawable.add_problema).placeholder(R.drawable.add_problema).into(image_select);
        mProblema = findViewById(R.id.problema);
        mEnd = findViewById(R.id.endereco);
        mCidade = findViewById(R.id.cidade);
        label_app = findViewById(R.id.label_app);
        mDescricao = findViewById(R.id.descricao);

        mEnviar = findViewById(R.id.bt_partilhar);
        mEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps less than 1000 ms apart are ignored so one submission is not sent twice;
                // for example, taps at 5000 and 5600 ms differ by 600, so the second one returns
                // early.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                insertProblema();

            }
        });

        initView();
    }

    private void initView() {
        mProblema.setText(mManif.getNome());

        // The logo container is shown only for problem types with a logo, and the callbacks swap
        // the spinner for either the logo or mBaixar.
        if(mManif.getLogo() != null){
            mRelativeLayoutLogo.setVisibility(View.VISIBLE);
            Picasso.with(this).load(mManif.getLogo()).into(logo, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    loadingImg.setVisibility(View.GONE);
                    mBaixar.setVisibility(View.GONE);
                    logo.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    loadingImg.setVisibility(View.GONE);
                    logo.setVisibility(View.GONE);
                    mBaixar.setVisibility(View.VISIBLE);
                }
            });
        }else{
            mRelativeLayoutLogo.setVisibility(View.GONE);
        }

        // Null and empty labels both fall back to the default descricao17 text.
        if(mManif.getLabelApp() != null && !mManif.getLabelApp().equals("")){
            label_app.setText(mManif.getLabelApp());
        }else{
            label_app.setText(R.string.descricao17);
        }

        if(mManif.getGeo()){
            view1.setVisibility(View.VISIBLE);
            mLinearLayoutEndereco.setVisibility(View.VISIBLE);
            mEnd.setText(mEndereco.getmRua());
            // A number of -1 marks an address without one and is shown as "s/n"; for example,
            // street "Rua A", number 12 and district "Centro" give "Rua A, 12 - Centro".
            if(mEndereco.getmNumero() != -1)
                mEnd.setText(mEnd.getText() + ", " + mEndereco.getmNumero());
            else
                mEnd.setText(mEnd.getText() + ", s/n");
            if(mEndereco.getmBairro() != null)
                mEnd.setText(mEnd.getText() + " - " + mEndereco.getmBairro());
            mCidade.setText(mEndereco.getmCidade()+ ", " + mEndereco.getmEstado());
        }else{
            view1.setVisibility(View.GONE);
            mLinearLayoutEndereco.setVisibility(View.GONE);
        }

        // The photo picker area appears only when the problem type accepts a photo.
        if(mManif.getPhoto()){
            view2.setVisibility(View.VISIBLE);
            mRelativeLayoutPhoto.setVisibility(View.VISIBLE);
        }else{
            view2.setVisibility(View.GONE);
            mRelativeLayoutPhoto.setVisibility(View.GONE);
        }
    }

    /**
     * When the cropping library needs the camera permission requested at run time, the picker
     * starts from onRequestPermissionsResult once it is granted; otherwise it starts at once.
     */
    @SuppressLint("NewApi")
    public void onSelectImageClick(View view) {

        if (CropImage.isExplicitCameraPermissionRequired(this)) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE);
        } else {
            CropImage.startPickImageActivity(this);
        }
    }

    /**
     * Reads the DATA column of the first row the URI resolves to, and closes the cursor in finally
     * whether or not the read throws.
     */
    public static String getRealPathFromUri(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA };
            cursor = context.getContentResolver().query(contentUri,  proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            return cursor.getString(column_index);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Handles two steps in order: the picker result, which leads to the crop (after a storage
     * permission request if needed), and then the crop result, which sets imagemFile; exceptions
     * are only printed, leaving the earlier state unchanged.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        try{
            if (requestCode == CropImage.PICK_IMAGE_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
                Uri imageUri = CropImage.getPickImageResultUri(this, data);

                // The URI is saved and code 201 is used so onRequestPermissionsResult can resume
                // this exact crop after the user answers.
                if (CropImage.isReadExternalStoragePermissionsRequired(this, imageUri)) {
                    mCropImageUri = imageUri;
                    requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 201);
                } else {
                    startCropImageActivity(imageUri);
                }
            }

            else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
                CropImage.ActivityResult result = CropImage.getActivityResult(data);
                if (resultCode == RESULT_OK) {
                    Uri resultUri = result.getUri();
                    // The cropped file's path becomes the upload source, and the button label
                    // changes to show that a photo will be sent.
                    imagemFile = new File(resultUri.getPath());
                    if(imagemFile != null)
                        mEnviar.setText(R.string.send2);
                    else
                        mEnviar.setText(R.string.send4);
                    Picasso.with(this).load(imagemFile).into(image_select);

                } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                    result.getError();
                    Snackbar.make(findViewById(android.R.id.content), R.string.descricao15, Snackbar.LENGTH_SHORT).show();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        try{
            // Each code resumes the step that asked for it; 201 must match the code used in
            // onActivityResult.
            if (requestCode == CropImage.CAMERA_CAPTURE_PERMISSIONS_REQUEST_CODE) {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    CropImage.startPickImageActivity(this);
                }
            }
            // mCropImageUri is set only in the picker branch, hence the null guard before
            // cropping.
            if (requestCode == 201) {
                if (mCropImageUri != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startCropImageActivity(mCropImageUri);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startCropImageActivity(Uri imageUri) {
        // Starting the cropper with this activity sends its result back to onActivityResult under
        // CROP_IMAGE_ACTIVITY_REQUEST_CODE.
        CropImage.activity(imageUri)
                .setAutoZoomEnabled(true)
                .start(this);
    }



    /**
     * The keyboard is hidden first so the Snackbar, error hint or dialog is not covered.
     */
    private void insertProblema() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }

        if (!Util.verifyConnection(getApplicationContext())) {
            Snackbar.make(findViewById(android.R.id.content), R.string.sem_conexao,
                    Snackbar.LENGTH_SHORT).show();
        } else {

            // A description is required; its length counts characters, so text made only of spaces
            // is accepted.
            if (mDescricao.length() <= 0){
                mDescricao.setError(getResources().getString(R.string.campo_invalido));
            } else {
                // The dialog is indeterminate and is dismissed only by the upload-failure or
                // database-completion callbacks.
                dialog = ProgressDialog.show(this, "", getResources().getString(R.string.process), true);
                if (imagemFile != null){
                    SaveImage();
                } else{
                    SaveDados(null, null);
                }
            }

        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_partilhar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Close reports RESULT_OK to the caller before finishing, while the home arrow only
            // goes back.
            case R.id.close:
                setResult(Activity.RESULT_OK, null);
                finish();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fits the bitmap inside maxWidth by maxHeight while keeping its aspect ratio, then clamps to
     * the original size. For example, 2000x1000 into 550x550 gives a bitmap ratio of 2.0 against
     * 1.0, so the height becomes 550/2 = 275 and the result is 550x275; 300x600 gives 275x550;
     * 200x100 would give 550x275 but is clamped back to 200x100.
     */
    private static Bitmap scaleDown(Bitmap realImage, int maxWidth, int maxHeight) {
        double ratioSquare;
        double ratioBitmap;

        int width = realImage.getWidth();
        int height = realImage.getHeight();
        ratioBitmap = (double)width / (double)height;
        ratioSquare = (double)maxWidth / (double)maxHeight;

        int finalWidth = maxWidth;
        int finalHeight = maxHeight;
        if (ratioSquare < ratioBitmap) {
            finalHeight = (int)(maxWidth / ratioBitmap);
        } else {
            finalWidth = (int)(maxHeight * ratioBitmap);
        }

        // Never scale up beyond the original dimensions
        if (width < finalWidth && height < finalHeight) {
            finalWidth = width;
            finalHeight = height;
        } else if (width < finalWidth) {
            finalWidth = width;
        } else if (height < finalHeight) {
            finalHeight = height;
        }

        // extractThumbnail scales and center-crops to exactly these dimensions; since they keep
        // the source ratio, almost nothing is cropped.
        return ThumbnailUtils.extractThumbnail(realImage, finalWidth, finalHeight);
    }

    /**
     * Decodes the whole cropped file, shrinks it with scaleDown, encodes it as JPEG at the given
     * quality and recycles the bitmap once the bytes are taken; it needs imagemFile to be set, as
     * it is when SaveImage calls it.
     */
    private byte[] formataImagem(int sizeX, int sizeY, int qualidade) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        Bitmap bitmap = BitmapFactory.decodeFile(imagemFile.getPath(),bounds);
        bitmap = scaleDown(bitmap,sizeX,sizeY);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, qualidade, stream);
        byte[] data = stream.toByteArray();
        bitmap.recycle();
        return data;
    }

    private void SaveImage(){
        // The stored profile's id becomes part of the storage path.
        final String prefString = Preferencias.getPrefString(getApplicationContext(), Preferencias.PREF_KEY_PERFIL);
        User user = gson.fromJson(prefString, User.class);

        // Create a storage reference from our app
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();
        // A random UUID name keeps separate uploads by the same user from overwriting each other.
        final String randomImage = UUID.randomUUID().toString();

        StorageReference imagemRef = storageRef.child("servicos2").child(user.getId()).child(randomImage+".jpg");

        // Uploads at most 550x550 pixels at JPEG quality 50.
        byte[] data = formataImagem(550, 550, 50);

        // Mirrors the storage reference path so the database record can locate the file later.
        final String fullPath = "servicos2/"+user.getId()+"/"+randomImage+".jpg";
        UploadTask uploadTask = imagemRef.putBytes(data);
        uploadTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Handle unsuccessful uploads
                dialog.dismiss();
                new AlertDialog.Builder(TelaPartilhar.this, R.style.AppCompatAlertDialogStyle)
                        .setMessage(R.string.descricao20)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        }).show();                    }
        }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // Only after the upload succeeds are the download URL and storage path passed on,
                // so the record always refers to a file already stored.
                String url = taskSnapshot.getDownloadUrl().toString();
                SaveDados(url, fullPath);
            }
        });
    }

    /**
     * Called with nulls when there is no photo, or with the upload's URL and path; it builds all
     * three records and writes them in one call.
     */
    private void SaveDados(String url, String fullPath){
        String prefString = Preferencias.getPrefString(this, Preferencias.PREF_KEY_PERFIL);
        User user = gson.fromJson(prefString, User.class);

        // The key is the current year's digits followed by the epoch milliseconds, and all three
        // paths reuse it so their records match.
        String saveDate = "" + Calendar.getInstance().get(Calendar.YEAR) + System.currentTimeMillis();

        // Criando uma referência para o banco de dados
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // ServerValue.TIMESTAMP is a placeholder that the database server replaces with its own
        // time when it writes.
        Map<String, String> timestamp = ServerValue.TIMESTAMP;

        HashMap<String, Object> mFcentral = new HashMap<>();
        mFcentral.put("status", 0);
        mFcentral.put("id_municipe", user.getId());
        mFcentral.put("id_problema", mManif.getId());
        mFcentral.put("timestamp", timestamp);
        mFcentral.put("tipo_envio", true);
        // Without a photo these values are null, so the fields are not stored.
        mFcentral.put("url_photo", url);
        mFcentral.put("fullPath", fullPath);

        // Coordinates and address fields are stored only for problem types that use location.
        if(mManif.getGeo()) {
            mFcentral.put("lat", mEndereco.getmLat());
            mFcentral.put("lng", mEndereco.getmLng());
            mFcentral.put("rua", mEndereco.getmRua());
            mFcentral.put("bairro", mEndereco.getmBairro());
            mFcentral.put("cidade", mEndereco.getmCidade());
            mFcentral.put("estado", mEndereco.getmEstado());
        }

        if(mDescricao.getText().length() > 0){
            mFcentral.put("descricao", mDescricao.getText().toString());
        }

        // The -1 sentinel for a missing street number is left out of the record.
        if(mEndereco.getmNumero() != -1){
            mFcentral.put("numero", mEndereco.getmNumero());
        }

        HashMap<String, Object> mFcidades = new HashMap<>();
        mFcidades.put("timestamp", timestamp);
        mFcidades.put("id_search_email_municipe", user.getEmail()); //Obg
        mFcidades.put("status", 0); //Obg
        if(user.getCpf() != null)mFcidades.put("id_search_cpf", user.getCpf());
        if(user.getTelefone() != null)mFcidades.put("id_search_phone", user.getTelefone());
        // Spaces become underscores in the name search key, so "first second" is stored as
        // "first_second".
        if(user.getNome() != null)mFcidades.put("id_search_nome", user.getNome().replaceAll(" ", "_"));

        HashMap<String, Object> mFmunicipes = new HashMap<>();
        mFmunicipes.put("timestamp", timestamp);
        mFmunicipes.put("status", 0); //Obg
        // Latitude and longitude joined by an underscore form a single searchable key.
        if(mManif.getGeo()) { mFmunicipes.put("id_search_lat_lng",
                mEndereco.getmLat()+"_"+mEndereco.getmLng());
        }
        // A single updateChildren call writes all three paths together, so either every record is
        // stored or none is.
        Map<String, Object> childUpdates = new HashMap<>();
        childUpdates.put("/servicos/" + saveDate, mFcentral);
        childUpdates.put("/servicos_per_cidades/" + saveDate, mFcidades);
        childUpdates.put("/servicos_per_municipes/" + user.getId() + "/" + saveDate, mFmunicipes);

        mDatabase.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // The dialog is dismissed before either alert. The success alert cannot be
                // cancelled, and its OK sets RESULT_OK and goes back.
                dialog.dismiss();
                if(databaseError != null){
                    new AlertDialog.Builder(TelaPartilhar.this, R.style.AppCompatAlertDialogStyle)
                            .setMessage(R.string.descricao118)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).show();	} else {

                    new AlertDialog.Builder(TelaPartilhar.this, R.style.AppCompatAlertDialogStyle)
                            .setTitle(R.string.descricao103)
                            .setMessage(getResources().getString(R.string.descricao101))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {

                                    setResult(Activity.RESULT_OK, null);
                                    onBackPressed();
                                }
                            })
                            .show();
                }
            }
        });

    }

}
