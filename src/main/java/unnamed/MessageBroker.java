/*
 * Each query or post first maps the short key to an element id in the ParamTable and does nothing,
 * or answers false, when the key is unknown or the broker is closed. Responses pass through the
 * object's monitor: putResponse stores one and wakes waiters, waitForResponse takes it out, and
 * close wakes them so they give up.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import java.util.Hashtable;

/**
 * Maps message keys to UI element ids and posts events for them. Also holds a mailbox of string
 * responses keyed by short.
 */
public final class MessageBroker {
   private boolean closed;
   private ParamTable messages;
   private Hashtable responses;

   public MessageBroker(ParamTable params) {
      this.messages = params != null?params:new ParamTable();
      this.responses = new Hashtable();
   }

   public final synchronized void close() {
      this.closed = true;
      this.notifyAll();
   }

   public final boolean queryBoolean(short key) {
      Integer id = this.messages.getInteger(key);
      if(id != null && !this.closed) {
         QueryEvent query = new QueryEvent(id);
         Nemo.events.postEvent(query);
         return query.getResult();
      }
      return false;
   }

   public final void sendRequest(short key) throws InterruptedException {
      Integer id = this.messages.getInteger(key);
      if(id != null && !this.closed) {
         BlockingEvent request = new BlockingEvent(id);
         Nemo.events.postEvent(request);
         // Blocks the calling thread until the posted request completes.
         request.waitForCompletion();
      }
   }

   public final void setFloatValue(short key, float value) {
      Integer id = this.messages.getInteger(key);
      if(id != null && !this.closed) {
         if(Nemo.nodes.find(id) != null) {
            // Posted only while an element with that id exists; the event carries the key, not the
            // id.
            Nemo.events.postEvent(new ProgressEvent(null, key, value));
         }
      }
   }

   public final synchronized String waitForResponse(short key, int timeout) throws InterruptedException {
      Short keyObject = new Short(key);
      String response = null;
      long now = System.currentTimeMillis();
      long deadline = now + timeout;

      // Removing consumes the response, so it is returned once; the loop rechecks after every
      // wakeup and returns null on timeout or close. A timeout of 0 or less never waits.
      while((response = (String)this.responses.remove(keyObject)) == null && (now = System.currentTimeMillis()) < deadline && !this.closed) {
         this.wait(deadline - now);
      }

      return response;
   }

   public final synchronized void putResponse(Short key, String response) {
      this.responses.put(key, response);
      this.notifyAll();
   }
}
