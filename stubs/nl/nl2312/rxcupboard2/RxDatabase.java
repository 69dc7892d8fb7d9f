// Stand-in for the RxCupboard library, which no registry here serves: Cupboard's database calls
// as RxJava streams, each run when it is subscribed to.
package nl.nl2312.rxcupboard2;

import io.reactivex.Flowable;
import io.reactivex.Single;
import nl.qbusict.cupboard.DatabaseCompartment;

public class RxDatabase {
    private final DatabaseCompartment database;

    RxDatabase(DatabaseCompartment database) {
        this.database = database;
    }

    public <T> Single<T> put(final T entity) {
        // Sends no change event, unlike the library, whose changes streams report each put and
        // delete.
        return Single.fromCallable(() -> {
            database.put(entity);
            return entity;
        });
    }

    public <T> Single<T> delete(final T entity) {
        return Single.fromCallable(() -> {
            database.delete(entity);
            return entity;
        });
    }

    public <T> Single<Boolean> delete(Class<T> type, long id) {
        return Single.fromCallable(() -> database.delete(type, id));
    }

    public <T> Single<Long> delete(Class<T> type, String selection, String... args) {
        return Single.fromCallable(() -> (long) database.delete(type, selection, args));
    }

    public <T> Single<Long> deleteAll(Class<T> type) {
        return delete(type, null);
    }

    public <T> DatabaseCompartment.QueryBuilder<T> buildQuery(Class<T> type) {
        return database.query(type);
    }

    public <T> Flowable<T> query(DatabaseCompartment.QueryBuilder<T> query) {
        return Flowable.defer(() -> Flowable.fromIterable(query.list()));
    }
}
