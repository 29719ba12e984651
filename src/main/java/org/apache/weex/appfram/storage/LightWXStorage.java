/*
 * Runs Weex storage operations against a light storage manager on one background thread and hands
 * each result map to the caller's listener. Each call wraps its work in a Runnable and passes it
 * to execute, which lazily creates a single-thread executor, so operations run one at a time in
 * the order they were submitted. Every operation is scoped by bundleurl, and StorageResultHandler
 * turns its raw result into the listener map.
 */
package org.apache.weex.appfram.storage;

import com.wellebex.gmubase.manager.HybridCore;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.weex.common.WXThread;

public class LightWXStorage implements IWXStorageAdapter {

    private ExecutorService mExecutorService;

  /**
   * After close the field is null, so a later call starts a new executor instead of being dropped.
   * A null runnable is ignored.
   */
  private void execute(Runnable runnable){
    if(mExecutorService == null){
      mExecutorService = Executors.newSingleThreadExecutor();
    }
    if(runnable != null && !mExecutorService.isShutdown() && !mExecutorService.isTerminated()){
      mExecutorService.execute(WXThread.secure(runnable));
    }
  }

  @Override
  public void setItem(final String key, final String value, final String bundleurl, final OnResultReceivedListener listener) {
      execute(new Runnable() {
          @Override
          public void run() {
              int result = HybridCore.getLightStorageManager().insert4component(bundleurl, key, value);
              Map<String, Object> resultMap = StorageResultHandler.setItemResult(result);
              // The storage write has already happened here; a null listener only skips delivering
              // the result.
              if (listener == null) {
                  return;
              }
              listener.onReceived(resultMap);
          }
      });
  }

  @Override
  public void getItem(final String key, final String bundleurl, final OnResultReceivedListener listener) {
      execute(new Runnable() {
          @Override
          public void run() {
              Object data = HybridCore.getLightStorageManager().syncQuery4component(bundleurl, key);
              // A stored object is passed on as its toString text, and a missing value stays null
              // rather than becoming "null".
              Map<String, Object> resultMap = StorageResultHandler.getItemResult(data == null ? null : data.toString());
              if (listener == null) {
                  return;
              }
              listener.onReceived(resultMap);
          }
      });
  }

  @Override
  public void removeItem(final String key, final String bundleurl, final OnResultReceivedListener listener) {
      execute(new Runnable() {
          @Override
          public void run() {
              int result = HybridCore.getLightStorageManager().delete4component(bundleurl, key);
              Map<String, Object> resultMap = StorageResultHandler.removeItemResult(result);
              if (listener == null) {
                  return;
              }
              listener.onReceived(resultMap);
          }
      });
  }

  @Override
  public void length(final String bundleurl, final OnResultReceivedListener listener) {
      execute(new Runnable() {
          @Override
          public void run() {
              int result = HybridCore.getLightStorageManager().getLength4component(bundleurl);
              Map<String, Object> resultMap = StorageResultHandler.getLengthResult(result);
              if (listener == null) {
                  return;
              }
              listener.onReceived(resultMap);
          }
      });
  }

  @Override
  public void getAllKeys(final String bundleurl, final OnResultReceivedListener listener) {
      execute(new Runnable() {
          @Override
          public void run() {
              List<String> data = HybridCore.getLightStorageManager().getAllkeys4component(bundleurl);
              Map<String, Object> resultMap = StorageResultHandler.getAllkeysResult(data);
              if (listener == null) {
                  return;
              }
              listener.onReceived(resultMap);
          }
      });
  }

  @Override
  public void setItemPersistent(String key, String value, String bundleurl, OnResultReceivedListener l) {
      // Uses the same insert as setItem, so persistent items are stored and read back exactly like
      // ordinary ones.
      setItem(key, value, bundleurl, l);
  }

  @Override
  public void close() {
    if(mExecutorService != null) {
      // shutdown lets operations already queued finish but accepts no new ones on this executor.
      mExecutorService.shutdown();
      mExecutorService = null;
    }
  }
}
