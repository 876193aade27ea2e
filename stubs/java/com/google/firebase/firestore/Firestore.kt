// Stand-in for Firebase Firestore, which no registry here serves: the members that FirebaseHelper
// and its callers use, keeping documents in memory in this process and answering with the
// play-services-tasks Task.
package com.google.firebase.firestore

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseFirestore private constructor() {
    internal val documents = LinkedHashMap<String, Pair<DocumentReference, Any>>()

    fun collection(path: String) = CollectionReference(this, path)

    fun batch() = WriteBatch(this)

    companion object {
        private val instance = FirebaseFirestore()

        @JvmStatic
        fun getInstance() = instance
    }
}

class CollectionReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    fun document(id: String) = DocumentReference(db, "$path/$id")

    fun get(): Task<QuerySnapshot> = Tasks.forResult(QuerySnapshot(db.documents.values
        .filter { it.first.path.substringBeforeLast('/') == path }
        .map { DocumentSnapshot(it.first) }))
}

class DocumentReference internal constructor(private val db: FirebaseFirestore, val path: String) {
    /** Replaces the whole document with data. */
    fun set(data: Any): Task<Void> {
        db.documents[path] = Pair(this, data)
        return Tasks.forResult(null)
    }
}

class DocumentSnapshot internal constructor(val reference: DocumentReference)

class QuerySnapshot internal constructor(val documents: List<DocumentSnapshot>) :
    Iterable<DocumentSnapshot> by documents

class WriteBatch internal constructor(private val db: FirebaseFirestore) {
    private val deletes = ArrayList<DocumentReference>()

    fun delete(document: DocumentReference) = apply { deletes.add(document) }

    /** Removes every queued document at once. */
    fun commit(): Task<Void> {
        deletes.forEach { db.documents.remove(it.path) }
        deletes.clear()
        return Tasks.forResult(null)
    }
}
