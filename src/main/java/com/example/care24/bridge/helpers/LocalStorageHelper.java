/*
 * Saves a contact, called a buddy, into the local Room-style database, using a map of fields read
 * from the Firebase Realtime Database node "user/<id>". The fetch method reads that node once,
 * asynchronously, and passes the map to addNewUnregisterBuddy only when the phone, country-code
 * and picture keys are present.
 */
package com.example.care24.bridge.helpers;

import androidx.annotation.NonNull;

import com.example.care24.bridge.Database.AppDatabase;
import com.example.care24.bridge.Database.Buddy;
import com.example.care24.bridge.Database.DatabaseInitializer;
import com.example.care24.bridge.utils.Logger;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.HashMap;

public class LocalStorageHelper {

    public static void addNewUnregisterBuddy(AppDatabase db, String from_id, HashMap<String, String> map) {

        Buddy buddy = new Buddy();
        buddy.setBuddyId(from_id);
        // Absent keys give null fields; only the status message gets a default.
        buddy.setName(map.get("name"));
        buddy.setIsRegister(0);
        buddy.setDp(map.get("dp"));
        buddy.setCountryCode(map.get("c_code"));
        buddy.setContactNumber(map.get("p_no"));
        if(map.containsKey("s_msg")){
            // A present key whose value is null stores null, not the default.
            buddy.setStatusMessage(map.get("s_msg"));
        }
        else{
            buddy.setStatusMessage("I am available");
        }
        buddy.setBlocked_status(0);
       DatabaseInitializer.addNewBudddy(db,buddy);

    }

    public static void fetchNewBuddyDetailsFromServer(AppDatabase db,final String from_id) {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference databaseReference = firebaseDatabase.getReference();
        // Single-value read: the callback runs once, after this method has already returned.
        databaseReference.child("user").child(from_id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                try {
                    Logger.error("lOcal storage "+dataSnapshot.getValue());
                    if (dataSnapshot.getValue() != null) {

                        // An unchecked cast; if the node holds a non-map value, the resulting
                        // exception is caught below and only printed.
                        HashMap<String, String> map = (HashMap<String, String>) dataSnapshot.getValue();
                        // Name and status are not required, so a record may be saved with a null
                        // name.
                        if(map.containsKey("c_code") && map.containsKey("dp") && map.containsKey("p_no")) {
                            LocalStorageHelper.addNewUnregisterBuddy(db, from_id, map);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }
}
