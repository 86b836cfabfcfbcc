/*
 * Injects an InviteActivity's dependencies through Dagger Hilt, as a base class between
 * BaseActivity and the concrete activity. The constructor registers a context listener whose
 * callback runs inject(); that pulls the component from generatedComponent(), built lazily by the
 * manager, and hands this activity to InviteActivityInjector. The default ViewModel factory
 * becomes the value v3.a_2.a returns for the superclass factory.
 */
package com.pelmelio.ui.mine;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import com.pelmelio.base.BaseActivity;
import com.pelmelio.base.BasePresenter;

import dagger.hilt.android.internal.managers.a_2;
import dagger.hilt.internal.GeneratedComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;

public abstract class Hilt_InviteActivity<P extends BasePresenter<?>> extends BaseActivity<P> implements GeneratedComponentManagerHolder {

  /**
   * Written once under componentManagerLock; volatile ensures the unlocked read sees the manager
   * only after it is fully built.
   */
  private volatile a_2 componentManager;

  private final Object componentManagerLock = new Object();

  // Track whether [inject] has been called for this [Hilt_InviteActivity].
  private boolean injected = false;

  public Hilt_InviteActivity() {
    _initHiltInternal();
  }

  public GeneratedComponentManager<?> componentManager() {
    return getComponentManager();
  }

  public void inject() {
    // Setting the flag first turns any further call into a no-op; the cast of this throws
    // ClassCastException unless the object is an InviteActivity.
    if (!injected) {
      injected = true;
      ((InviteActivityInjector) generatedComponent()).injectInviteActivity((InviteActivity) this);
    }
  }

  /**
   * Returns the component manager for this activity, creating it on first use.
   */
  public final a_2 getComponentManager() {
    // Two threads can both see null here; only the one that rechecks first inside the lock creates
    // the manager.
    if (componentManager == null) {
      synchronized (componentManagerLock) {
        if (componentManager == null) {
          componentManager = createComponentManager();
        }
      }
    }
    return componentManager;
  }

  /**
   * Creates the component manager.
   */
  public a_2 createComponentManager() {
    return new a_2(this);
  }

  private void _initHiltInternal() {
    addOnContextAvailableListener(
        new OnContextAvailableListener() {

          @Override
          public void onContextAvailable(Context context) {
             inject();
          }
        });
  }

  @Override
  public final Object generatedComponent() {
    return getComponentManager().generatedComponent();
  }

  @Override 
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return v3.a_2.a(this, super.getDefaultViewModelProviderFactory());
  }
}
