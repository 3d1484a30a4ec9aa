package unnamed;

/** Runs a {@link Runnable} inside a {@link ResourceScope} opened on the given {@link SharedResource}. */
public final class ResourceRunnable implements Runnable {
  public final SharedResource resource;
  public final Runnable task;

  public ResourceRunnable(SharedResource resource, Runnable task) {
    this.resource = resource;
    this.task = task;
  }

  @Override
  public final void run() {
    // The scope is closed after the task, even if the task throws.
    try(ResourceScope ignored = new ResourceScope(resource, null)) {
      task.run();
    }
  }
}
