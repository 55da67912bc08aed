/*
 * Stand-in for the GUI designer's helper class of the same name, written from its one caller in
 * InstallerFrame: a focus traversal policy that walks the given components in array order.
 */
package org.eclipse.wb.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;

public class FocusTraversalOnArray extends FocusTraversalPolicy {

	private final Component[] components;


	public FocusTraversalOnArray(Component[] components) {
		this.components = components;
	}


	private int indexOf(Component component) {
		for (int i = 0; i < components.length; i++) {
			if (components[i] == component) return i;
		}
		return -1;
	}


	@Override
	public Component getComponentAfter(Container container, Component component) {
		return components[(indexOf(component) + 1) % components.length];
	}


	@Override
	public Component getComponentBefore(Container container, Component component) {
		int index = indexOf(component);
		return components[(index <= 0 ? components.length : index) - 1];
	}


	@Override
	public Component getFirstComponent(Container container) {
		return components[0];
	}


	@Override
	public Component getLastComponent(Container container) {
		return components[components.length - 1];
	}


	@Override
	public Component getDefaultComponent(Container container) {
		return getFirstComponent(container);
	}
}
