package com.valbeza.JExpress;

import com.valbeza.net.CgiEmail;

public class JExpressStatusLog {

  static int sequenceNumber = 0;
  boolean Enabled; // always false
  CgiEmail statusEmail;


  /**
   * getThread()
   * Returns the JExpressStatusLog's CgiEmail thread.
   */
  public Thread getThread() {
    return (statusEmail.getThread());
  }


  // Does initialization common to all JExpressStatusLog constructors
  private final void initFields() {

    // Enabled starts false in every instance, and nothing in this class sets it true.
    Enabled = false;
    // Disabled, the log sends nothing, so its email starts no thread.
    statusEmail = new CgiEmail();
  }


  public JExpressStatusLog(String vendorLogUrl) {

    initFields();
  }
}
