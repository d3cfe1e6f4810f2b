package net.minecraftforge.eventbus.api;

/** Stand-in for Forge's Event (the host): the base of every event posted on a bus. */
public class Event {
}
