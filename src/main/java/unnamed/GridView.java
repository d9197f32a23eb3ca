/*
 * Lays out the children of a SelectableList as a grid of fixed-size cells and moves the selection
 * with direction events. Event 305 starts a drag by snapshotting the selected cell at half alpha,
 * 303 moves the touch point and reorders the item under it, and 302 ends the drag, removing the
 * item if released over a button. While dragging, paint overlays the button and the ghost image in
 * canvas coordinates. The can/move methods repeat the navigation targets for moving the selected
 * item.
 */
package unnamed;

import com.cibenix.nemo.Nemo;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridView extends SelectableList {
   /**
    * Cell size in pixels, truncated from Float attributes; 0 until set.
    */
   private int cellWidth = 0;
   private int cellHeight = 0;
   /**
    * setAttribute keeps this at least 1, so the divisions and modulos by it cannot divide by zero.
    */
   private int columns = 1;
   private int buttonX = 0;
   private int buttonY = 0;
   private Image normalButton = ImageWidget.blankImage;
   private Image pressedButton = ImageWidget.blankImage;
   private boolean dragging;
   /**
    * Touch point as events give it; ghost is that point in local coordinates, offset is where
    * inside the cell it was grabbed.
    */
   private int touchX;
   private int touchY;
   private int offsetX;
   private int offsetY;
   private int ghostX;
   private int ghostY;
   private Image dragImage;

   public final void setAttribute(short key, Object value) {
      switch(key) {
      // These two keys are swallowed rather than passed to the superclass.
      case -4:
      case -3:
         return;
      case 13:
         this.cellWidth = ((Float)value).intValue();
         return;
      case 14:
         this.cellHeight = ((Float)value).intValue();
         return;
      case 15:
         this.columns = ((Integer)value).intValue();
         if(this.columns < 1) {
            this.columns = 1;
         }

         return;
      case 16:
         this.buttonX = ((Integer)value).intValue();
         return;
      case 17:
         this.buttonY = ((Integer)value).intValue();
         return;
      case 18:
         this.normalButton = ImageWidget.loadImage((Integer)value);
         return;
      case 19:
         this.pressedButton = ImageWidget.loadImage((Integer)value);
         return;
      default:
         super.setAttribute(key, value);
      }
   }

   public final void handle(Event event) {
      super.handle(event);
      int index;
      // navigation and layout only apply to events not yet consumed
      switch(event.type) {
      // Up one column, only if a whole row above exists: with 3 columns, index 4 goes to 1 and
      // indices 0 to 2 stay.
      case 1:
         if(!event.consumed && this.selectedIndex - this.columns >= 0) {
            this.selectItem(this.selectedIndex - this.columns);
            event.consumed = true;
         }
         break;
      case 2:
         // Down only from a row before the last, clamped to the last child: 7 children in 3
         // columns, index 4 (row 1 of rows 0 to 2) goes to min(7, 6) = 6.
         if(!event.consumed && this.selectedIndex / this.columns < (this.children.length - 1) / this.columns) {
            index = Math.min(this.selectedIndex + this.columns, this.children.length - 1);
            if(index > this.selectedIndex) {
               this.selectItem(index);
               event.consumed = true;
            }
         }
         break;
      case 3:
         // Left and right step by one and run across row ends.
         if(!event.consumed && this.selectedIndex > 0) {
            this.selectItem(this.selectedIndex - 1);
            event.consumed = true;
         }
         break;
      case 4:
         if(!event.consumed) {
            index = this.selectedIndex + 1;
            if(index < this.children.length) {
               this.selectItem(index);
               event.consumed = true;
            }
         }
         break;
      case 202:
         if(!event.consumed) {
            // Example: 7 children, 3 columns and 40 by 30 cells give 120 by 90, and child 5 sits
            // at (80, 30).
            this.width = this.cellWidth * Math.min(this.children.length, this.columns);
            this.height = this.cellHeight * ((this.children.length + this.columns - 1) / this.columns);

            for(int i = 0; i < this.children.length; ++i) {
               this.children[i].posX = this.cellWidth * (i % this.columns);
               this.children[i].posY = this.cellHeight * (i / this.columns);
            }

            event.consumed = true;
         }
         break;
      case 302:
         if(this.dragging) {
            // A release inside the button's bounds, edges included, removes the selected item.
            if(this.touchX >= this.buttonX && this.touchX <= this.buttonX + this.normalButton.getWidth() && this.touchY >= this.buttonY && this.touchY <= this.buttonY + this.normalButton.getHeight()) {
               this.removeSelected();
            }

            this.dragging = false;
            event.consumed = true;
         }
         break;
      case 303:
         if(this.dragging) {
            DragEvent drag = (DragEvent)event;
            // The touch point is accumulated from deltas and converted to local coordinates to
            // find the cell under it.
            this.touchX += drag.dx;
            this.touchY += drag.dy;
            int[] point = new int[]{this.touchX, this.touchY};
            this.toLocal(point);
            this.ghostX = point[0];
            this.ghostY = point[1];
            // The cell under the ghost becomes the new position of the selected item. Points left
            // of, above or right of the columns give -1, and targets outside the list are ignored.
            int target = this.ghostX < 0 || this.ghostY < 0 || this.ghostX >= this.cellWidth * this.columns ? -1
                  : this.ghostX / this.cellWidth + this.columns * (this.ghostY / this.cellHeight);
            // Example: 40 by 30 cells, 3 columns, ghost at (85, 35) gives 2 + 3 * 1 = 5.
            if(target != this.selectedIndex && target >= 0 && target < this.children.length) {
               this.moveItem(target);
            }

            event.consumed = true;
         }
         break;
      case 305:
         // Unlike the other cases, a drag start runs even if a child already consumed the event,
         // with backlight and vibration as feedback.
         Display display = Display.getDisplay(Nemo.instance);
         display.flashBacklight(100);
         display.vibrate(100);
         DragEvent start = (DragEvent)event;
         // Here dx and dy hold the start point itself, not a movement.
         this.touchX = start.dx;
         this.touchY = start.dy;
         int[] startPoint = new int[]{this.touchX, this.touchY};
         this.toLocal(startPoint);
         this.ghostX = startPoint[0];
         this.ghostY = startPoint[1];
         // Keeps the grab point under the finger: ghost (85, 35) in 40 by 30 cells gives offset
         // (5, 5).
         this.offsetX = this.ghostX % this.cellWidth;
         this.offsetY = this.ghostY % this.cellHeight;
         this.dragImage = Image.createImage(this.cellWidth, this.cellHeight);
         Graphics graphics = this.dragImage.getGraphics();
         Node cell = this.children[this.selectedIndex];
         // Shifts so the selected cell's position lands at the image origin before painting it.
         graphics.translate(-cell.posX, -cell.posY);
         cell.paint(graphics);
         this.dragImage = ImageWidget.applyAlpha(this.dragImage, 0.5F);
         this.dragging = true;
         event.consumed = true;
      }

   }

   public final void paint(Graphics graphics) {
      super.paint(graphics);
      if(this.dragging) {
         // Saves clip and translation, draws over the whole canvas in its own coordinates, then
         // restores both for later painting.
         int clipX = graphics.getClipX();
         int clipY = graphics.getClipY();
         int clipWidth = graphics.getClipWidth();
         int clipHeight = graphics.getClipHeight();
         int translateX = graphics.getTranslateX();
         int translateY = graphics.getTranslateY();
         graphics.translate(-translateX, -translateY);
         graphics.setClip(0, 0, Nemo.canvas.getWidth(), Nemo.canvas.getHeight());
         // Same bounds test as the drop, so the pressed image shows exactly when releasing would
         // remove the item.
         if(this.touchX >= this.buttonX && this.touchX <= this.buttonX + this.normalButton.getWidth() && this.touchY >= this.buttonY && this.touchY <= this.buttonY + this.normalButton.getHeight()) {
            graphics.drawImage(this.pressedButton, this.buttonX, this.buttonY, Graphics.TOP | Graphics.LEFT);
         } else {
            graphics.drawImage(this.normalButton, this.buttonX, this.buttonY, Graphics.TOP | Graphics.LEFT);
         }

         graphics.drawImage(this.dragImage, this.touchX - this.offsetX, this.touchY - this.offsetY, Graphics.TOP | Graphics.LEFT);
         graphics.translate(translateX, translateY);
         graphics.setClip(clipX, clipY, clipWidth, clipHeight);
      }
   }

   /**
    * Checks a move of the selected item one place back. moveBack() performs that move.
    */
   public final boolean canMoveBack() {
      int index = this.selectedIndex - 1;
      if(index < 0) {
         return false;
      }
      return isMoveAllowed(index);
   }

   /**
    * Moves without calling isMoveAllowed; that check is done by canMoveBack.
    */
   public final void moveBack() {
      int index = this.selectedIndex - 1;
      if(index < 0) {
         return;
      }
      this.moveItem(index);
   }

   /**
    * Checks a move one place forward. moveForward() performs that move.
    */
   public final boolean canMoveForward() {
      int index = this.selectedIndex + 1;
      if(index >= this.children.length) {
         return false;
      }
      return isMoveAllowed(index);
   }

   public final void moveForward() {
      int index = this.selectedIndex + 1;
      if(index < this.children.length) {
         moveItem(index);
      }
   }

   /**
    * Checks a move one row up. moveUp() performs that move.
    */
   public final boolean canMoveUp() {
      int index = this.selectedIndex - this.columns;
      if(index < 0) {
         return false;
      }
      return isMoveAllowed(index);
   }

   public final void moveUp() {
      int index = this.selectedIndex - this.columns;
      if(index < 0) {
         return;
      }
      this.moveItem(index);
   }

   /**
    * Unlike key navigation there is no last-row check: 6 children in 3 columns, index 3 gives
    * min(6, 5) = 5, a move within its row; only the last child returns false.
    */
   public final boolean canMoveDown() {
      int index = Math.min(this.selectedIndex + this.columns, this.children.length - 1);
      if(index == this.selectedIndex) {
         return false;
      }
      return isMoveAllowed(index);
   }

   public final void moveDown() {
      int index = Math.min(this.selectedIndex + this.columns, this.children.length - 1);
      if(index == this.selectedIndex) {
         return;
      }
      this.moveItem(index);
   }
}
