// Stand-in for Firebase Storage, which no registry here serves: a file put under a name is copied
// into a folder of this machine (firebase-storage under java.io.tmpdir), and its download URL is
// that copy's file: URI. Answers with the play-services-tasks Task.
package com.google.firebase.storage

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import java.io.File
import java.io.FileNotFoundException

class FirebaseStorage private constructor(private val root: File) {
    fun getReference(location: String) = StorageReference(File(root, location))

    companion object {
        private val instance = FirebaseStorage(File(System.getProperty("java.io.tmpdir"), "firebase-storage"))

        @JvmStatic
        fun getInstance() = instance
    }
}

class StorageReference internal constructor(private val file: File) {
    /** Copies the bytes of a file: URI under this reference's name. */
    fun putFile(uri: Uri): Task<Void?> = complete {
        file.parentFile?.mkdirs()
        File(uri.path ?: throw FileNotFoundException(uri.toString())).copyTo(file, overwrite = true)
        null
    }

    val downloadUrl: Task<Uri>
        get() = complete {
            if (!file.isFile) throw FileNotFoundException("Object does not exist: ${file.name}")
            Uri.fromFile(file)
        }

    private fun <T> complete(work: () -> T): Task<T> {
        val source = TaskCompletionSource<T>()
        try {
            source.setResult(work())
        } catch (e: Exception) {
            source.setException(e)
        }
        return source.task
    }
}
