/*
 * Chat entry holding a name, an icon and a Message, all public.
 */
package com.bralelio.code.two.items;

public class Chat {

   public String icon;
    public String name;
   public Message message;

   public   Chat(String name , String icon) {
   }
}
