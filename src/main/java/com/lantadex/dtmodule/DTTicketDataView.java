/*
 * Holds one ticket for display: an int status code, credit, timing and offline flags, and four
 * lists of actions, inspector channels, operations and type names. The constructor starts every
 * list empty. Each list setter copies its array and drops null entries. List getters hand out the
 * stored list itself.
 */
package com.lantadex.dtmodule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DTTicketDataView extends DTInfoDataView {

  /**
   * Codes for the status field; setStatus accepts any int. Because int fields default to 0, a
   * ticket whose status was never set reads as ACTIVE_STATUS.
   */
  public static final int INVALID_STATUS = -1;
  public static final int ACTIVE_STATUS = 0;
  public static final int DEAD_STATUS = 1;
  public static final int EXPIRED_STATUS = 2;
  public static final int WAIT_FOR_ACTION_STATUS = 3;
  public static final int UNSIGNED_STATUS = 4;
  public static final int NO_CREDIT = 5;
  public static final int PROCESSING = 6;
  public static final int PURCHASE_FAILURE = 7;
  public static final int REFUNDED_STATUS = 8;
  public static final int WAIT_FOR_TRANSFER_STATUS = 9;
  public static final int TRANFERRED_STATUS = 10;
  public static final int WAIT_FOR_ACTIVATED = 11;

  protected List<DTActionDataView> actions;
  private boolean purchased = false;
  protected String info;
  protected String requestChannel;
  protected int status;
  protected float availableCredit;
  protected List<DTActionDataView> inspectorChannels;
  protected String actionShortcut;
  protected List<String> types;
  protected List<DTActionDataView> operations;
  protected String action;
  protected long updateActiveTime;
  protected boolean isOffline;
  protected boolean hasChildren;
  protected boolean hasInfo;
  protected long time;

  /**
   * Starting the lists empty means their getters return non-null until a setter replaces them.
   */
  public DTTicketDataView() {
    super("ticket");
    actions = new ArrayList<>();
    inspectorChannels = new ArrayList<>();
    types = new ArrayList<>();
    operations = new ArrayList<>();
  }

  public String getAction() {
    return action;
  }

  public String getActionShortcut() {
    return actionShortcut;
  }

  /**
   * Returns the live list, so changes by the caller alter this view's contents.
   */
  public List<DTActionDataView> getActions() {
    return actions;
  }

  public float getAvailableCredit() {
    return availableCredit;
  }

  public String getInfo() {
    return info;
  }

  public List<DTActionDataView> getInspectorChannels() {
    return inspectorChannels;
  }

  public List<DTActionDataView> getOperations() {
    return operations;
  }

  public String getRequestChannel() {
    return requestChannel;
  }

  public int getStatus() {
    return status;
  }

  public long getTime() {
    return time;
  }

  public List<String> getTypes() {
    return types;
  }

  public long getUpdateActiveTime() {
    return updateActiveTime;
  }

  public boolean hasChildren() {
    return hasChildren;
  }

  public boolean isHasInfo() {
    return hasInfo;
  }

  public boolean isOffline() {
    return isOffline;
  }

  public boolean isPurchased() {
    return purchased;
  }

  public void setAction(String action) {
    this.action = action;
  }

  public void setActionShortcut(String actionShortcut) {
    this.actionShortcut = actionShortcut;
  }

  /**
   * Arrays.asList gives a fixed-size list, so it is copied into an ArrayList before removeAll can
   * drop nulls; [a, null, b] becomes [a, b]. A null array throws NullPointerException.
   */
  public void setActions(DTActionDataView[] actions) {
    this.actions = new ArrayList<>(Arrays.asList(actions));
    this.actions.removeAll(Collections.singleton(null));
  }

  public void setAvailableCredit(float availableCredit) {
    this.availableCredit = availableCredit;
  }

  public void setHasChildren(boolean hasChildren) {
    this.hasChildren = hasChildren;
  }

  public void setHasInfo(boolean hasInfo) {
    this.hasInfo = hasInfo;
  }

  public void setInfo(String info) {
    this.info = info;
  }

  /**
   * Same copy-and-drop-nulls handling as setActions.
   */
  public void setInspectorChannels(DTActionDataView[] inspectorChannels) {
    this.inspectorChannels = new ArrayList<>(Arrays.asList(inspectorChannels));
    this.inspectorChannels.removeAll(Collections.singleton(null));
  }

  public void setIsOffline(boolean isOffline) {
    this.isOffline = isOffline;
  }

  /**
   * Same copy-and-drop-nulls handling as setActions.
   */
  public void setOperations(DTActionDataView[] operations) {
    this.operations = new ArrayList<>(Arrays.asList(operations));
    this.operations.removeAll(Collections.singleton(null));
  }

  public void setPurchased(boolean purchased) {
    this.purchased = purchased;
  }

  public void setRequestChannel(String requestChannel) {
    this.requestChannel = requestChannel;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public void setTime(long time) {
    this.time = time;
  }

  /**
   * Null strings are dropped; ["bus", null] becomes ["bus"].
   */
  public void setTypes(String[] types) {
    this.types = new ArrayList<>(Arrays.asList(types));
    this.types.removeAll(Collections.singleton(null));
  }

  public void setUpdateActiveTime(long updateActiveTime) {
    this.updateActiveTime = updateActiveTime;
  }

}
