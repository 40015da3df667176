/*
 * Mutable holder for one chat row: a name, a time and last-message text kept as strings, plus an
 * int image value, each read and written through a plain getter and setter pair.
 */
package com.example.care24.bridge.Pojo;

public class ChatsList {

   String chat_list_name;
   String chat_list_time;
   String chat_list_lastmsg;
   /**
    * Kept as an int, not a path or URL; it stays 0 until its setter is called.
    */
   int chat_list_profile_img;

   public String getChat_list_name() {
      return chat_list_name;
   }

   public void setChat_list_name(String chat_list_name) {
      this.chat_list_name = chat_list_name;
   }

   public String getChat_list_time() {
      return chat_list_time;
   }

   public void setChat_list_time(String chat_list_time) {
      this.chat_list_time = chat_list_time;
   }

   public String getChat_list_lastmsg() {
      return chat_list_lastmsg;
   }

   public void setChat_list_lastmsg(String chat_list_lastmsg) {
      this.chat_list_lastmsg = chat_list_lastmsg;
   }

   public int getChat_list_profile_img() {
      return chat_list_profile_img;
   }

   public void setChat_list_profile_img(int chat_list_profile_img) {
      this.chat_list_profile_img = chat_list_profile_img;
   }
}
