/*
 * Extensions that shorten Room setup: lambdas become onCreate or onOpen builder callbacks, room()
 * builds a named database after applying a config block, and transaction() wraps a body in begin
 * and end calls.
 */
@file:JvmName("RoomUtils")

package androidx.arch

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase

fun RoomDatabase.Builder<*>.onCreate(block: (db: SupportSQLiteDatabase) -> Unit): RoomDatabase.Builder<out RoomDatabase>? {
   return  addCallback(object :RoomDatabase.Callback(){
        override fun onCreate(db: SupportSQLiteDatabase) {
            block(db)
        }
    })
}

fun RoomDatabase.Builder<*>.onOpen(block: (db: SupportSQLiteDatabase) -> Unit): RoomDatabase.Builder<out RoomDatabase>? {
    return  addCallback(object :RoomDatabase.Callback(){
        override fun onOpen(db: SupportSQLiteDatabase) {
            block(db)
        }
    })
}

inline fun <reified T : RoomDatabase> Context.room(name:String, config:RoomDatabase.Builder<T>.()->Unit ={}):T{
    // T is reified, so T::class.java is known at each inlined call site.
    return Room.databaseBuilder(this,T::class.java,name).also { config(it) }.build()
}

inline fun <T : RoomDatabase> T.transaction(body:T.()->Unit){
    try {
        beginTransaction()
        this.body()
        setTransactionSuccessful()
    }finally {
        // endTransaction runs even if body throws; success was then never marked, so the work
        // rolls back.
        endTransaction()
    }
}
