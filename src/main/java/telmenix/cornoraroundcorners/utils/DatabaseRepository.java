/*
 * Wraps one SQLite file in a lazily created singleton and exposes Cupboard-based reactive put,
 * delete and query calls. The rxDatabase wrapper is assigned only in registerType, so at least one
 * entity class must be registered before any data method is called. Registration also upgrades
 * tables so the new class gets its table. The bulk put and delete methods merge one Single per
 * item and collect the results into a list.
 */
package telmenix.cornoraroundcorners.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.Single;

import java.util.List;

import nl.nl2312.rxcupboard2.RxCupboard;
import nl.nl2312.rxcupboard2.RxDatabase;
import nl.qbusict.cupboard.Cupboard;
import nl.qbusict.cupboard.CupboardBuilder;

public class DatabaseRepository extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "database.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * Shared helper created on the first getInstance call and returned on every later call.
     */
    public static DatabaseRepository instance;
    /**
     * Annotations are enabled so that entity field annotations are honored when tables are mapped.
     */
    private Cupboard cupboard = new CupboardBuilder().useAnnotations().build();
    private RxDatabase rxDatabase;

    private DatabaseRepository(Context context) {
        // The application context keeps this long-lived singleton from holding a shorter-lived
        // caller such as an activity.
        super(context.getApplicationContext(), DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static DatabaseRepository getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseRepository(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates tables only for classes registered with cupboard at the moment the file is first
        // opened.
        cupboard.withDatabase(db).createTables();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        cupboard.withDatabase(db).upgradeTables();
    }

    public void registerTypes(List<Class> classList) {
        for (Class aClass : classList) {
            registerType(aClass);
        }
    }

    /**
     * Each call re-registers with cupboard, rebuilds the rx wrapper over the writable database and
     * runs upgradeTables so the new class's table or columns exist.
     */
    public void registerType(Class objectClass) {
        cupboard.register(objectClass);
        rxDatabase = RxCupboard.with(cupboard, getWritableDatabase());
        cupboard.withDatabase(getWritableDatabase()).upgradeTables();
    }

    public <T> Single<T> put(T entity) {
        return rxDatabase.put(entity);
    }

    /**
     * An empty list yields a Single of an empty list; three entities yield a list of the three
     * saved entities in the order the merged puts emit.
     */
    public <T> Single<List<T>> putAll(List<T> objectList) {
        Observable<T> putObservable = Observable.empty();
        for (T object: objectList){
            putObservable = putObservable.mergeWith(put(object).toObservable());
        }
        return putObservable.toList();
    }

    public <T> Single<T> delete(T entity) {
        return rxDatabase.delete(entity);
    }

    public <T> Single<Boolean> delete(Class<T> type, long id) {
        return rxDatabase.delete(type, id);
    }

    public <T> Single<Long> delete(Class<T> type, String selection, String... args) {
        return rxDatabase.delete(type, selection, args);
    }

    public <T> Single<Long> deleteAll(Class<T> type) {
        return rxDatabase.deleteAll(type);
    }

    /**
     * Same merge pattern as putAll; the result list holds the entities whose delete Single
     * succeeded, and any failure errors the whole Single.
     */
    public <T> Single<List<T>> deleteAll(List<T> objectList) {
        Observable<T> deleteObservable = Observable.empty();
        for (T object: objectList){
            deleteObservable = deleteObservable.mergeWith(delete(object).toObservable());
        }
        return deleteObservable.toList();
    }

    public <T> Single<Long> getCount(Class<T> type) {
        return rxDatabase.query(rxDatabase.buildQuery(type)).count();
    }

    public <T> Flowable<T> get(Class<T> type, long id) {
        // Matches the row on Cupboard's _id column, so this emits at most one object.
        return rxDatabase.query(rxDatabase.buildQuery(type).withSelection("_id = ?", String.valueOf(id)));
    }

    public <T> Flowable<T> get(Class<T> type, String selection, String... args) {
        return rxDatabase.query(rxDatabase.buildQuery(type).withSelection(selection, args));
    }

    public <T> Single<List<T>> getAll(Class<T> type) {
        return rxDatabase.query(rxDatabase.buildQuery(type)).toList();
    }

}
