/*
 * Opens the app's SQLite database through ORMLite as one shared helper. It builds the Notificacao
 * table when the database is first made, and on any version change it drops that table and builds
 * it again, so stored rows are lost. Callers get the helper from getInstance and then ask it for a
 * checked or an unchecked DAO, each of which is cached after its first lookup.
 */
package com.selmerel.database;

import android.annotation.TargetApi;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;

import com.selmerel.modal.Notificacao;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class PersistenceHelper extends OrmLiteSqliteOpenHelper {

    public static final String NOME_BANCO = "BDG2Service";
    /**
     * Raising this number makes the framework call onUpgrade on the next open, which drops and
     * recreates the table.
     */
    public static final int VERSAO = 1;

    private static PersistenceHelper mInstance;

    // representações do Banco de Dados
    private Dao<Notificacao, Integer> notificacaoDao = null;
    private RuntimeExceptionDao<Notificacao, Integer> notificacaoRuntimeDao = null;

    public static synchronized PersistenceHelper getInstance(Context context) {

        // Keeps the application context rather than the caller's, so the shared instance does not
        // hold an Activity alive.
        if (mInstance == null)
            mInstance = new PersistenceHelper(
                    context.getApplicationContext());

        return mInstance;

    }

    private PersistenceHelper(Context context) {
        super(context, NOME_BANCO, null, VERSAO);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {

        try {
            TableUtils.createTable(connectionSource, Notificacao.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int i, int i1) {

        try {
            TableUtils.dropTable(connectionSource, Notificacao.class, true);
            // Runs only if the drop succeeded; a failure in either step is printed and the upgrade
            // ends without rethrowing.
            onCreate(sqLiteDatabase, connectionSource);
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        if (!db.isReadOnly()) {

            // SQLite enforces foreign keys per connection, so this is set on every writable open
            // rather than once at creation.
            db.setForeignKeyConstraintsEnabled(true);

        }

    }

    public Dao<Notificacao, Integer> getNotificacaoDao() throws SQLException {

        // The first call looks the DAO up and caches it; getDao's SQLException reaches the caller.
        if (notificacaoDao == null)
            notificacaoDao = getDao(Notificacao.class);

        return notificacaoDao;

    }

    public RuntimeExceptionDao<Notificacao, Integer> getNotificacaoRuntimeDao() {

        // Same caching as the checked DAO, but this wrapper turns SQLExceptions into runtime
        // exceptions.
        if (notificacaoRuntimeDao == null)
            notificacaoRuntimeDao = getRuntimeExceptionDao(Notificacao.class);

        return notificacaoRuntimeDao;

    }

}
