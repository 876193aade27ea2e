/*
 * Wraps Firestore and Firebase Storage calls and reports every outcome through the
 * FirebaseCallback given to the constructor, never through return values. uploadDocument stores a
 * local file and then resolves its download URL, so a caller gets onUploadSuccessfull only after
 * both steps succeed. uploadData writes one object to a document, and finalizeMeeting deletes
 * every document in a collection in one batch. Both report through onPushDataSuccess or
 * onPushDataFailure, so a caller that uses both cannot tell which call a push callback belongs to.
 */
package com.global.skillindia.teacher

import android.net.Uri
import com.global.skillindia.teacher.Dto.BaseDataClass
import com.google.firebase.firestore.CollectionReference
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.WriteBatch
import com.google.firebase.storage.FirebaseStorage

class FirebaseHelper(val listner: FirebaseCallback) {
    private val db: FirebaseFirestore by lazy { FirebaseFirestore.getInstance() }
    /**
     * Created on first access and then kept for this helper's lifetime, so every finalizeMeeting
     * call queues into this same batch object.
     */
    private val dbBatch : WriteBatch by lazy { FirebaseFirestore.getInstance().batch() }
    private val mStorageDB: FirebaseStorage by lazy { FirebaseStorage.getInstance() }

    /**
     * Returns a collection reference only; nothing is written until data is set on a document in
     * it.
     */
    fun createDocument(path: String) = db.collection(path)

    fun uploadDocument(path: Uri, type: String, uploadPath : String) {
        mStorageDB
                .getReference(uploadPath+ "." + type) // the file is stored as "uploadPath.type"
                .putFile(path).addOnSuccessListener {
                    // The download URL is requested only after putFile succeeds, from the same
                    // path the file was written to; for example, uploadPath "notes/a" with type
                    // "pdf" resolves "notes/a.pdf".
                    val storageReference = mStorageDB.getReference(uploadPath + "." + type)
                    storageReference.downloadUrl.addOnSuccessListener { it ->
                        listner.onUploadSuccessfull(it.toString())
                    }.addOnFailureListener {
                        listner.onUploadFailure(it.message!!)
                    }
                }
                .addOnFailureListener{
                    listner.onUploadFailure(it.message!!)
                }
    }

    /**
     * The whole document is replaced with the fields of pojo, and success or failure goes to the
     * push callbacks.
     */
    fun <T : BaseDataClass> uploadData(dbRef : DocumentReference, pojo: T){
        dbRef.set(pojo)
                .addOnSuccessListener {
                    listner.onPushDataSuccess()
                }
                .addOnFailureListener {
                    listner.onPushDataFailure(it.message!!)
                }
    }

    fun finalizeMeeting(dbRef: CollectionReference){
        dbRef.get().addOnSuccessListener {
            // Deletes are only queued here; nothing is removed until the commit below.
            if(!it.documents.isEmpty()){
                it.forEach {
                    dbBatch.delete(it.reference)
                }
            }
            // The commit runs even when the collection was empty, so an empty collection still
            // reports onPushDataSuccess.
            dbBatch.commit().addOnSuccessListener {
                listner.onPushDataSuccess()
            }.addOnFailureListener {
                listner.onPushDataFailure(it.message!!)
            }
        }.addOnFailureListener {
            listner.onPushDataFailure(it.message!!)
        }
    }

}
