package unnamed;

final class ScrollAnimator extends AnimationTask {
   private int remainder;
   private final Carousel carousel;

   ScrollAnimator(Carousel carousel) {
      this.carousel = carousel;
   }

   /**
    * Moves step pixels per animDelay ms: elapsed ms times step becomes whole pixels per animDelay,
    * and the remainder is carried over. Example: step 10, animDelay 100, 25 ms give 250, so 2
    * pixels and 50 kept.
    */
   public final void update() {
      // A zero step or animDelay drops the pending delta, so no division by zero happens and the
      // animation stops.
      if(this.carousel.step == 0 || this.carousel.animDelay == 0) {
         this.carousel.dragDelta = 0;
      } else {
         long now = System.currentTimeMillis();
         this.remainder = (int)(this.remainder + this.carousel.step * (now - this.lastTime));
         this.lastTime = now;
         int steps = this.remainder / this.carousel.animDelay;
         this.remainder %= this.carousel.animDelay;
         int delta;
         // Steps are capped by the pending delta in its own direction.
         if(this.carousel.dragDelta > 0) {
            delta = Math.min(this.carousel.dragDelta, steps);
         } else {
            delta = Math.max(this.carousel.dragDelta, -steps);
         }

         this.carousel.scrollOffset += delta;
         this.carousel.dragDelta -= delta;
      }

      // Once the delta is used up, the task stops and detaches from the carousel.
      this.repeating = this.carousel.dragDelta != 0;
      if(!this.repeating) {
         this.carousel.flingTask = null;
      }
   }
}
