/*
 * Implements CustomTimeDetailDao against one RoomDatabase. Each read prepares the ordered SELECT,
 * binds the table id, resolves column indexes by name, and steps through the rows, building one
 * CustomTimeDetailBean per row. The statement is closed in finally. Writes use a writer connection
 * inside a transaction, and inserts are delegated to a CustomTimeInsertAdapter.
 * saveCustomDetailData wraps the interface's delete-then-insert body in a single transaction.
 */
package com.lantatec.yzune.wakeupschedule.dao

import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performBlocking
import androidx.room.util.performInTransactionSuspending
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement

import com.lantatec.yzune.wakeupschedule.bean.CustomTimeDetailBean

import kotlin.reflect.KClass

@Suppress(names = ["UNCHECKED_CAST", "DEPRECATION", "REDUNDANT_PROJECTION", "REMOVAL"])
public class CustomTimeDetailDao_Impl(
  database: RoomDatabase,
) : CustomTimeDetailDao {
  /**
   * The database that every call in this class runs against; it is set once in init.
   */
  private val __db: RoomDatabase

  /**
   * Created once in init and reused for every insertAll call.
   */
  private val __insertAdapterOfCustomTimeDetailBean: EntityInsertAdapter<CustomTimeDetailBean>
  init {
    this.__db = database
    this.__insertAdapterOfCustomTimeDetailBean = CustomTimeInsertAdapter()
  }

  /**
   * The flags mean not read-only and inside a transaction, so the whole list is inserted on one
   * writer connection within one transaction.
   */
  public override suspend fun insertAll(list: List<CustomTimeDetailBean>): Unit = performSuspending(__db, false, true) { _connection ->
    __insertAdapterOfCustomTimeDetailBean.insert(_connection, list)
  }

  public override fun getCustomDetails(timeTableId: Int): List<CustomTimeDetailBean> {
    val _sql: String = "SELECT * FROM CustomTimeDetailBean WHERE timeTable = ? ORDER BY insertAfterNode ASC, sortOrder ASC"
    // With read-only true and no transaction, performBlocking runs the block on the calling thread
    // and blocks it until all rows are read.
    return performBlocking(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // The query has a single placeholder, at index 1. timeTableId is widened to Long to bind
        // it.
        _stmt.bindLong(_argIndex, timeTableId.toLong())
        // Indexes are looked up by column name, so the column order of SELECT * does not matter. A
        // missing column throws before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfInsertAfterNode: Int = getColumnIndexOrThrow(_stmt, "insertAfterNode")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfTimeTable: Int = getColumnIndexOrThrow(_stmt, "timeTable")
        val _result: MutableList<CustomTimeDetailBean> = mutableListOf()
        // step returns false once the rows run out, so a timeTableId with no matches yields an
        // empty list, not null.
        while (_stmt.step()) {
          val _item: CustomTimeDetailBean
          val _tmpId: Int
          // Integer columns are read as Long and narrowed with toInt. An out-of-range value keeps
          // only its low 32 bits.
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: String
          _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          val _tmpEndTime: String
          _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          val _tmpInsertAfterNode: Int
          _tmpInsertAfterNode = _stmt.getLong(_columnIndexOfInsertAfterNode).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpTimeTable: Int
          _tmpTimeTable = _stmt.getLong(_columnIndexOfTimeTable).toInt()
          // The bean is built from positional arguments, so reordering the bean's constructor
          // parameters would assign these values to the wrong fields.
          _item = CustomTimeDetailBean(_tmpId,_tmpTitle,_tmpStartTime,_tmpEndTime,_tmpInsertAfterNode,_tmpSortOrder,_tmpTimeTable)
          _result.add(_item)
        }
        _result
      } finally {
        // The statement is closed both on normal return and when binding or reading throws.
        _stmt.close()
      }
    }
  }

  public override suspend fun loadCustomDetails(timeTableId: Int): List<CustomTimeDetailBean> {
    val _sql: String = "SELECT * FROM CustomTimeDetailBean WHERE timeTable = ? ORDER BY insertAfterNode ASC, sortOrder ASC"
    // Same mapping as getCustomDetails, but performSuspending suspends the coroutine instead of
    // blocking the caller's thread.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, timeTableId.toLong())
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfStartTime: Int = getColumnIndexOrThrow(_stmt, "startTime")
        val _columnIndexOfEndTime: Int = getColumnIndexOrThrow(_stmt, "endTime")
        val _columnIndexOfInsertAfterNode: Int = getColumnIndexOrThrow(_stmt, "insertAfterNode")
        val _columnIndexOfSortOrder: Int = getColumnIndexOrThrow(_stmt, "sortOrder")
        val _columnIndexOfTimeTable: Int = getColumnIndexOrThrow(_stmt, "timeTable")
        val _result: MutableList<CustomTimeDetailBean> = mutableListOf()
        while (_stmt.step()) {
          val _item: CustomTimeDetailBean
          val _tmpId: Int
          _tmpId = _stmt.getLong(_columnIndexOfId).toInt()
          val _tmpTitle: String
          _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          val _tmpStartTime: String
          _tmpStartTime = _stmt.getText(_columnIndexOfStartTime)
          val _tmpEndTime: String
          _tmpEndTime = _stmt.getText(_columnIndexOfEndTime)
          val _tmpInsertAfterNode: Int
          _tmpInsertAfterNode = _stmt.getLong(_columnIndexOfInsertAfterNode).toInt()
          val _tmpSortOrder: Int
          _tmpSortOrder = _stmt.getLong(_columnIndexOfSortOrder).toInt()
          val _tmpTimeTable: Int
          _tmpTimeTable = _stmt.getLong(_columnIndexOfTimeTable).toInt()
          _item = CustomTimeDetailBean(_tmpId,_tmpTitle,_tmpStartTime,_tmpEndTime,_tmpInsertAfterNode,_tmpSortOrder,_tmpTimeTable)
          _result.add(_item)
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The DELETE runs on a writer connection inside a transaction. A table id with no rows deletes
   * nothing and raises no error.
   */
  public override suspend fun deleteByTimeTable(timeTableId: Int): Unit = performSuspending(__db, false, true) { _connection ->
    val _sql: String = "DELETE FROM CustomTimeDetailBean WHERE timeTable = ?"
    _connection.prepare(_sql).use { _stmt ->
      var _argIndex: Int = 1
      _stmt.bindLong(_argIndex, timeTableId.toLong())
      // A single step executes the DELETE; it returns no rows to read.
      _stmt.step()
    }
  }

  /**
   * performInTransactionSuspending puts the delete and the insert in one transaction, so an
   * exception during the insert rolls back the delete as well.
   */
  public override suspend fun saveCustomDetailData(timeTableId: Int, customList: List<CustomTimeDetailBean>): Unit = performInTransactionSuspending(__db) {
    // Runs the interface's default body rather than a generated query.
    super@CustomTimeDetailDao_Impl.saveCustomDetailData(timeTableId, customList)
  }

  public companion object {
    /**
     * The list is empty because every column maps directly to an Int or a String.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
