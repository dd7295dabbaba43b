/*
 * Outcomes of starting or stopping a media plugin; parcelled by constant name, so names must stay
 * stable.
 */
package org.fenvavia.ngn.events;

public enum NgnMediaPluginEventTypes {
	STARTED_OK,
	STARTED_NOK,
	STOPPED_OK,
	STOPPED_NOK,
}
