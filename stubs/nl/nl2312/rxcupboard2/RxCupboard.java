// Stand-in for the RxCupboard library, which no registry here serves: a small working
// replacement of the members this app calls, over the real Cupboard and RxJava.
package nl.nl2312.rxcupboard2;

import android.database.sqlite.SQLiteDatabase;

import nl.qbusict.cupboard.Cupboard;

public class RxCupboard {
    public static RxDatabase with(Cupboard cupboard, SQLiteDatabase database) {
        return new RxDatabase(cupboard.withDatabase(database));
    }
}
