/*
 * Base for entries in the network manage menu: the label is resolved from its resource once, and
 * toString returns it for display.
 */
package com.talrovel.accuroam.activities.ui;

abstract class MenuOption {
  final NetworkManageDialog owner;
  private String label;
  
  public MenuOption(NetworkManageDialog owner, int labelRes) {
    super();
    this.owner = owner;
    label = owner.getContext().getResources().getString(labelRes);
  }
  public abstract void execute();
  @Override
  public String toString() { return label; }
}
