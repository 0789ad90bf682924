/** Stand-ins for outside code and services that can't be had here; the README names each. */
package stub;
