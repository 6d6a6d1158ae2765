/*
 * Every instance is registered in a static map under its id when it is constructed, and destroy
 * takes the id out again. A second instance with the same id replaces the first in the map.
 */
package alteto.support.resource;

import java.util.HashMap;
import java.util.Map;

/** A resource kept under its id from its creation until it is destroyed. */
public class Resource {

  private static final Map<Integer, Resource> instances = new HashMap<>();

  private final int id;

  public Resource(int id) {
    this.id = id;
    instances.put(id, this);
  }

  /** The resource registered under this id, or null when there is none. */
  public static Resource getInstance(int id) {
    return instances.get(id);
  }

  public void destroy() {
    instances.remove(id);
  }
}
