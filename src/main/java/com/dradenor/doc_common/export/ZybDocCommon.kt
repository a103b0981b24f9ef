/*
 * Holds the library's process-wide state: the scanner directory, the Room ScanDatabase and the
 * host's DocCommonService. init(provider) stores the provider and re-resolves the directory. It
 * also discards any database that is already open, so the next access rebuilds it with migrations
 * 1→2 through 6→7, and it starts cache cleanup in the background. The path getters return
 * subfolders of the scanner directory and create them when they are missing.
 */
package com.dradenor.doc_common.export

import appcontext.AppContextHolder as InitApplication

import androidx.room.Room

import com.baidu.homework.common.utils.DirectoryManager
import com.dradenor.doc_common.common.DocCacheManager
import com.dradenor.doc_common.task.TaskScope
import com.dradenor.doc_common.db.ScanDatabase
import com.dradenor.doc_common.db.ScanMigrations

import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.launch

object ZybDocCommon {

    private var initialized = AtomicBoolean(false)

    private val DIRECTORY_SCANNER =
        DirectoryManager.Directory("scanner", -1)

    /**
     * Assigned in the init block below before any other member can read it, and assigned again by
     * init(provider).
     */
    private var scannerDirectory: File

    private var hostProvider: DocCommonService? = null

    init {
        DirectoryManager.createDirectory(DIRECTORY_SCANNER)
        scannerDirectory = DirectoryManager.getDirectory(DIRECTORY_SCANNER)
    }

    /**
     * Declared as a var so init(provider) can put in a fresh Lazy after closing an open database;
     * the next access then builds a new one.
     */
    private var dbLazy: Lazy<ScanDatabase> = lazy { buildDatabase() }

    private fun buildDatabase(): ScanDatabase {
        return Room.databaseBuilder(
            InitApplication.getApplication(),
            ScanDatabase::class.java,
            "ScanDatabase"
        )
            .addMigrations(
                ScanMigrations.MIGRATION_1_2,
                ScanMigrations.MIGRATION_2_3,
                ScanMigrations.MIGRATION_3_4,
                ScanMigrations.MIGRATION_4_5,
                ScanMigrations.MIGRATION_5_6,
                ScanMigrations.MIGRATION_6_7
            )
            .build()
    }

    /**
     * Reads the current dbLazy on every access, so after a rebuild the database getter returns the
     * new instance, not the closed one.
     */
    private val dbLazy0: ScanDatabase
        get() = dbLazy.value

    private val taskScopeLazy: Lazy<TaskScope> = lazy { TaskScope() }

    /**
     * The host's start: binds the library to the application's files (scanner directory, database)
     * and to the host's provider, then cleans up.
     */
    @JvmStatic
    fun init(provider: DocCommonService) {
        this.hostProvider = provider
        DirectoryManager.createDirectory(DIRECTORY_SCANNER)
        scannerDirectory = DirectoryManager.getDirectory(DIRECTORY_SCANNER)
        // Only a database that is already open gets closed; an unopened Lazy is left alone, so
        // init never forces the database to open.
        if (dbLazy.isInitialized()) {
            dbLazy.value.close()
            dbLazy = lazy { buildDatabase() }
        }
        // Cleanup runs as a coroutine on the lazily created TaskScope, and init returns without
        // waiting for it.
        taskScopeLazy.value.launch {
            // delete cache files
            DocCacheManager.deleteUnusedFiles()
        }
    }

    @JvmStatic
    val provider: DocCommonService
        get() {
            // If init has not run yet, the first read creates a DefaultDocProvider and keeps it
            // until init replaces it.
            if (hostProvider == null) {
                hostProvider = DefaultDocProvider()
            }
            return hostProvider!!
        }

    @JvmStatic
    val database: ScanDatabase
        get() = dbLazy0

    /**
     * txt directory
     */
    @JvmStatic
    val txtDirectory: String
        get() {
        // Example: a scanner directory at /a/scanner gives /a/scanner/txt, created when missing;
        // the images, doc, pdf and zips getters follow the same pattern.
        val dir = "${scannerDirectory.absolutePath}${File.separator}txt"
        val f = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    /**
     * images directory
     */
    @JvmStatic
    val imagesDirectory: String
        get() {
        val dir = "${scannerDirectory.absolutePath}${File.separator}images"
        val f = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    /**
     * docs directory
     */
    @JvmStatic
    val docDirectory: String
        get() {
        val dir = "${scannerDirectory.absolutePath}${File.separator}doc"
        val f = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    /**
     *  pdf directory
     */
    @JvmStatic
    val pdfDirectory: String
        get() {
        val dir = "${scannerDirectory.absolutePath}${File.separator}pdf"
        val f = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

    /**
     *  zips directory
     */
    @JvmStatic
    val zipsDirectory: String
        get() {
        val dir = "${scannerDirectory.absolutePath}${File.separator}zips"
        val f = File(dir)
        if (!f.exists()) {
            f.mkdirs()
        }
        return dir
    }

}
