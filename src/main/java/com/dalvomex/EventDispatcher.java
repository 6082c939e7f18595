/*
 * Holds two listener sets and fans events out to them on one background thread, gated by a
 * collection strategy. addAnalyticsListeners registers one listener in each set. Each dispatch
 * call checks the strategy at call time and, if it allows collection, queues a task that calls
 * onEvent(null) on every listener in that set.
 */
package com.dalvomex;

import com.dalvomex.internal.EventListener;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

class EventDispatcher {
  private Set<EventListener> listeners;
  private Set<EventListener> secondaryListeners;
  private ExecutorService executor;
  private AnalyticsCollectionStrategy collectionStrategy;

  EventDispatcher() {
    // Copy-on-write sets allow listeners to be added while a queued task is iterating, and an
    // equal listener added twice is kept only once.
    listeners = new CopyOnWriteArraySet<>();
    secondaryListeners = new CopyOnWriteArraySet<>();
    // One thread runs the queued tasks one at a time in submission order, so primary and secondary
    // dispatches never overlap.
    executor = Executors.newSingleThreadExecutor();
  }

  void addAnalyticsListeners() {
    this.addListener(new AnalyticsEvent());
    this.addSecondaryListener(new CustomAnalyticsEvent());
  }

  public void setCollectionStrategy(AnalyticsCollectionStrategy strategy) {
    collectionStrategy = strategy;
  }

  public void addListener(EventListener listener) {
    listeners.add(listener);
  }

  public void dispatchEvents() {
    // setCollectionStrategy must be called before any dispatch, because the strategy is read here
    // without a null check.
    if (collectionStrategy.collect()) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          for (EventListener listener : listeners) {
            listener.onEvent(null);
          }
        }
      });
    }
  }

  public void addSecondaryListener(EventListener listener) {
    secondaryListeners.add(listener);
  }

  public void dispatchSecondaryEvents() {
    if (collectionStrategy.collect()) {
      executor.execute(new Runnable() {
        @Override
        public void run() {
          for (EventListener listener : secondaryListeners) {
            listener.onEvent(null);
          }
        }
      });
    }
  }
}
