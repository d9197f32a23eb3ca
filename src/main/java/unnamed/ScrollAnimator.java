package unnamed;

final class ScrollAnimator extends AnimationTask {
   private int remainder;
   private final Carousel carousel;

   ScrollAnimator(Carousel carousel) {
      this.carousel = carousel;
   }

   /**
    * Elapsed ms times itemWidth becomes whole steps per threshold, and the remainder is carried
    * over. Example: width 10, threshold 100, 25 ms give 250, so 2 steps and 50 kept.
    */
   public final void update() {
      // A zero width or threshold drops the pending delta, so no division by zero happens and the
      // animation stops.
      if(this.carousel.itemWidth == 0 || this.carousel.threshold == 0) {
         this.carousel.dragDelta = 0;
      } else {
         long now = System.currentTimeMillis();
         this.remainder = (int)(this.remainder + this.carousel.itemWidth * (now - this.lastTime));
         this.lastTime = now;
         int steps = this.remainder / this.carousel.threshold;
         this.remainder %= this.carousel.threshold;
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
