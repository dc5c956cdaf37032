/*
 * Callback for a single read of one user's LoginData node. UnityPlayerActivity registers it in
 * onCreate, just after setting loginTime, and it copies that loginTime into createTime. A
 * cancelled read is ignored and leaves createTime unset.
 */
package com.norretix.bubble.princess.pop;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

class  LoginCreateTimeListener  implements ValueEventListener {

    final UnityPlayerActivity activity;
    final String uid;

    LoginCreateTimeListener(UnityPlayerActivity activity, String uid){
        this.activity = activity;
        this.uid = uid;
    }

    @Override
    public void onDataChange(final DataSnapshot dataSnapshot) {

        // record the creation time only for users seen for the first time
        if (dataSnapshot.getValue() == null) {
            // Any existing node is left as it is, whatever children it holds.
            activity.loginData.child(uid).child("createTime").setValue(activity.loginTime);
        }

    }
    @Override
    public void onCancelled(DatabaseError databaseError) {
    }
}
