/*
 * Runs update checks and incoming-SMS handling as tasks on one Timer. startListening opens
 * push-registered SMS connections whose messages become SmsReceiver tasks, and scheduleRetry picks
 * the next UpdateTask date from config intervals and the retry counter kept in Nemo.variables.
 * beginUpdate and the finish methods mark an update as running, and stop closes the current task's
 * stream and connection and waits for a finish call. After stop, nothing new is put on the timer.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import java.io.IOException;
import java.util.Date;
import java.util.Timer;

import javax.microedition.io.Connector;
import javax.microedition.io.PushRegistry;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

public final class UpdateScheduler implements MessageListener {
   boolean autoUpdate;
   boolean checkOnStart;
   private boolean cancelled;
   private Timer timer;
   private MessageConnection[] connections;
   /**
    * True between beginUpdate and a finish call; stop waits on it and scheduleUpdate refuses new
    * dates while set.
    */
   private volatile boolean updating;
   private volatile UpdateTask updateTask;

   public UpdateScheduler(ParamTable params) {
      this.autoUpdate = params.getBoolean((short)13);
      this.checkOnStart = params.getBoolean((short)14);
      this.cancelled = false;
      this.timer = new Timer();
      this.connections = new MessageConnection[0];
   }

   public final void startListening(ParamTable params) throws IOException, ClassNotFoundException {
      if(params != null) {
         String[] urls = PushRegistry.listConnections(false);
         if(urls == null || urls.length == 0) {
            if(params.getParam((short)4) != null) {
               urls = new String[]{"sms://:" + params.getInt((short)4)};
               PushRegistry.registerConnection(urls[0], Nemo.class.getName(), "*");
            } else {
               urls = new String[0];
            }
         }

         this.connections = new MessageConnection[urls.length];

         for(int index = 0; index < urls.length; ++index) {
            // Only SMS URLs are opened; other slots stay null.
            if(urls[index].startsWith("sms://:")) {
               this.connections[index] = (MessageConnection)Connector.open(urls[index]);
               this.connections[index].setMessageListener(this);
            }
         }
      }
   }

   public final void notifyIncomingMessage(MessageConnection connection) {
      // Handling runs on the timer thread rather than in the listener callback.
      this.scheduleTask(new SmsReceiver(connection));
   }

   public final synchronized void stop() {
      try {
         this.cancelled = true;
         // Timer.cancel drops scheduled tasks but lets a running one finish.
         this.timer.cancel();

         // A push URL that is not an SMS URL leaves its slot null.
         for(int index = 0; index < this.connections.length; ++index) {
            if(this.connections[index] != null) {
               this.connections[index].close();
            }
         }

         if(this.updateTask != null) {
            UpdateTask task = this.updateTask;
            // The task's stream and connection are closed first; wait releases the monitor so the
            // synchronized finish methods can clear updating.
            if(task.inputStream != null) {
               task.inputStream.close();
            }

            if(task.connection != null) {
               task.connection.close();
            }

            while(this.updating) {
               this.wait();
            }
         }

         // A pending update whose date is still ahead is handed to Nemo.instance.scheduleAlarm.
         if(this.updateTask != null && this.updateTask.updateDate.getTime() > System.currentTimeMillis()) {
            Nemo.instance.scheduleAlarm(this.updateTask.updateDate.getTime());
         }

      } catch (Throwable thrown) {
         // checked exceptions from closing and waiting are passed on unchecked
         throw sneakyThrow(thrown);
      }
   }

   public final synchronized void scheduleTask(SafeTimerTask task) {
      // Timer.schedule throws IllegalStateException on a cancelled timer, hence the check.
      if(!this.cancelled) {
         this.timer.schedule(task, 0L);
      }

   }

   public final synchronized void scheduleUpdate(Date date, int mode) {
      // A new date replaces and cancels any pending task, but is refused while an update is
      // running.
      if(!this.updating) {
         if(this.updateTask != null) {
            this.updateTask.cancel();
         }

         this.updateTask = new UpdateTask(this, date, mode);
         if(!this.cancelled) {
            this.timer.schedule(this.updateTask, date);
         }

      } else {
         Nemo.log.warn("Update already in progress");
      }
   }

   public final synchronized void beginUpdate() {
      this.updating = true;
   }

   public final synchronized void finishUpdate() {
      this.updating = false;
      this.notify();
      // Times are stored in seconds; success resets the retry counter before the next date is
      // chosen.
      Nemo.variables.set("system-last-update", Long.toString(System.currentTimeMillis() / 1000L));
      Nemo.variables.set("system-update-retries", "0");
      Nemo.variables.set("system-update-status", "success");
      this.scheduleRetry(Nemo.store.getTable(Constants.CONFIG));
   }

   public final synchronized void finishWithStatus(String status) {
      this.updating = false;
      this.notify();
      Nemo.variables.set("system-last-update", Long.toString(System.currentTimeMillis() / 1000L));
      // A missing or non-numeric counter counts as 0, so the first failure stores 1.
      long retries = 1L + toLongOrZero(Nemo.variables.get("system-update-retries"));
      Nemo.variables.set("system-update-retries", Long.toString(retries));
      Nemo.variables.set("system-update-status", status);
      this.scheduleRetry(Nemo.store.getTable(Constants.CONFIG));
   }

   public final synchronized void scheduleRetry(ParamTable params) {
      if(params != null) {
         // Config values are seconds. Example: interval 3600, retry 300 and key 11 set to 2 give a
         // cycle of 3; retries 0 and 3 schedule the last update plus 3600 s, retries 1 and 2 plus
         // 300 s.
         long interval = 1000L * toLongOrZero(params.getParam((short)10));
         long retryInterval = 1000L * toLongOrZero(params.getParam((short)12));
         long retryCycle = 1L + toLongOrZero(params.getParam((short)11));
         long lastUpdate = 1000L * toLongOrZero(Nemo.variables.get("system-last-update"));
         // With no recorded update, now is stored and used as the base.
         if(lastUpdate == 0L) {
            lastUpdate = System.currentTimeMillis();
            Nemo.variables.set("system-last-update", Long.toString(lastUpdate / 1000L));
         }

         if(toLongOrZero(Nemo.variables.get("system-update-retries")) % retryCycle == 0L) {
            // An interval of 0 or less schedules no regular update.
            if(interval > 0L) {
               Date nextDate = new Date(lastUpdate + interval);
               this.scheduleUpdate(nextDate, 3);
            }
         } else {
            // Timer runs a date already past at once.
            Date retryDate = new Date(lastUpdate + retryInterval);
            this.scheduleUpdate(retryDate, 3);
         }

      }
   }

   private static long toLongOrZero(Object value) {
      try {
         // null ends in NullPointerException and text that is not a long in NumberFormatException;
         // both give 0.
         return Long.parseLong(value.toString());
      } catch (NullPointerException e) {
         return 0L;
      } catch (NumberFormatException e) {
         return 0L;
      }
   }

   /**
    * The cast to T is unchecked and erased, so any Throwable leaves undeclared; the return type
    * only lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
