/*
 * Lets the user pick a rectangular area by dragging it on screen. Eight ball handles sit at the
 * four corners and four edge midpoints, indexed 0 to 7 counterclockwise on screen from the
 * top-left, with odd indices as midpoints. setBounds must run first, because initRect and every
 * touch read bounds; the first touch down then builds a default rectangle through initRect. Later
 * touches either drag one handle, with neighbours and midpoints following, or move the whole
 * rectangle, and lifting the finger reports the selected Rect to the listener. The corners array
 * and the balls share the same Point objects, so moving a ball also changes what onDraw measures.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.R;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RectDrawView extends View
{
    
    /**
     * onStartMove fires on every touch down, and onSelected fires with the picked area after
     * initRect and on every touch up.
     */
    public static interface OnRectSelectedListener{
        public void onSelected(Rect rect);
        public void onStartMove();
    }
    
    private static Logger log = LoggerFactory.getLogger(RectDrawView.class);
    
    /**
     * Handle positions in handle order. They stay null until initRect runs, and onDraw and
     * ACTION_DOWN test this to know whether a rectangle exists yet.
     */
    Point[] corners = new Point[8];
    
    private OnRectSelectedListener listener;
    private Rect bounds;
    private ArrayList<ColorBall> balls = new ArrayList<ColorBall>();
    Paint paint;
    Canvas canvas;
    /**
     * Index of the handle being dragged, or -1 when the touch down hit no handle and the whole
     * rectangle moves instead.
     */
    private int selectedBall = 0;
    /**
     * Previous clamped touch position while the whole rectangle is dragged, used to compute each
     * move's offset.
     */
    private int lastX, lastY;
    public int ballWidth, ballHeight;

    /**
     * Shared by all instances; each constructor and initRect reset it to 0 so a new rectangle's
     * balls get ids 0 to 7 that match their list positions.
     */
    static int nextBallId = -1;


    public RectDrawView(Context context){
        super(context);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        nextBallId = 0;
    }
    
    public RectDrawView(Context context, AttributeSet attrs){
        super(context, attrs);
        paint = new Paint();
        setFocusable(true);
        canvas = new Canvas();
        nextBallId = 0;
    }
    
    /**
     * Unlike the other constructors, this one does not make the view focusable.
     */
    public RectDrawView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        paint = new Paint();
        canvas = new Canvas();
        nextBallId = 0;
    }
    
    public void setOnRectSelectedListener(OnRectSelectedListener listener){
        this.listener = listener;
    }
    
    public void setBounds(Rect bounds){
        // The bitmap is decoded only to learn the handle size.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
        ballWidth = bitmap.getWidth();
        ballHeight = bitmap.getHeight();
        // Shifts the bounds up and left by half a ball because handle positions are bitmap
        // top-left corners, so clamping a handle to these bounds keeps its centre inside the given
        // area. For example, with left 0 and a 40-pixel ball, the limit is -20 and the centre
        // lands at 0.
        this.bounds = new Rect(bounds.left - ballWidth/2, bounds.top - ballHeight/2, bounds.right - ballWidth/2, bounds.bottom - ballWidth/2);
        
        // Clearing the handles makes onDraw draw nothing and makes the next touch down rebuild the
        // rectangle inside the new bounds.
        for(int i=0; i<corners.length; i++){
            corners[i] = null;
        }
    }
    
    @Override
    protected void onDraw(Canvas canvas){
        // Tests the last handle because initRect fills all eight at once; before that, nothing is
        // drawn.
        if(corners[7] != null){
            int minX = corners[0].x;
            int minY = corners[0].y;
            int maxX = corners[0].x;
            int maxY = corners[0].y;
            for(int i=1; i<corners.length; i++){
                if(minX > corners[i].x){
                    minX = corners[i].x;
                }
                if(minY > corners[i].y){
                    minY = corners[i].y;
                }
                
                if(maxX < corners[i].x){
                    maxX = corners[i].x;
                }
                
                if(maxY < corners[i].y){
                    maxY = corners[i].y;
                }
            }
            
            //draw the rectangle frame
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(5);
            paint.setStyle(Paint.Style.STROKE);
            
            paint.setColor(Color.parseColor("#AADB1255"));
            paint.setStrokeWidth(2);
            // Adds half the ball width to both coordinates of the bounding box to move from bitmap
            // top-left corners to handle centres. The frame is stroked first, and then the same
            // area is filled translucently.
            canvas.drawRect(minX + balls.get(0).getWidthOfBall()/2, minY + balls.get(0).getWidthOfBall()/2,
            		        maxX + balls.get(4).getWidthOfBall()/2, maxY + balls.get(4).getWidthOfBall()/2, paint);

            //draw the rectangle
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.parseColor("#55DB1255"));
            paint.setStrokeWidth(0);
            canvas.drawRect(minX + balls.get(0).getWidthOfBall()/2, minY + balls.get(0).getWidthOfBall()/2,
                    maxX + balls.get(4).getWidthOfBall()/2, maxY + balls.get(4).getWidthOfBall()/2, paint);

            //draw the resize balls
            paint.setColor(Color.BLUE);
            paint.setTextSize(18);
            paint.setStrokeWidth(0);
            for(int i=0; i<balls.size(); i++){
                ColorBall ball = balls.get(i);
                canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), paint);
            }
        }
    }
    
    /**
     * Puts each odd handle halfway between its two neighbours. For example, handle 3 between
     * handles 2 and 4 at x 100 and 300 gets x 200.
     */
    private void updateMidpoints(){
        ColorBall midBall;
        ColorBall ballA, ballB;
        
        for(int i=0; i<balls.size(); i++){
            if(i%2==1){
                ballA = balls.get((i+7)%8);
                ballB = balls.get((i+1)%8);
                midBall = balls.get(i);
                
                midBall.setX((ballA.getX() + ballB.getX())/2);
                midBall.setY((ballA.getY() + ballB.getY())/2);
            }
        }
    }
    
    public void initRect(){
        // Starts with a rectangle over the middle half of the bounds in each direction. With
        // bounds.right 400 and bounds.bottom 800, left is 100, right is 300, top is 200 and bottom
        // is 600, which gives midpoint x 200 and midpoint y 400.
        int left = bounds.right/4;
        int top = bounds.bottom/4;
        int right = bounds.right/4*3;
        int bottom = bounds.bottom/4*3;
        
        corners[0] = new Point();
        corners[0].x = left;
        corners[0].y = top;
        
        corners[1] = new Point();
        corners[1].x = left;
        corners[1].y = bottom/2 + top/2;
        
        corners[2] = new Point();
        corners[2].x = left;
        corners[2].y = bottom;
        
        corners[3] = new Point();
        corners[3].x = right/2 + left/2;
        corners[3].y = bottom;
        
        corners[4] = new Point();
        corners[4].x = right;
        corners[4].y = bottom;
        
        corners[5] = new Point();
        corners[5].x = right;
        corners[5].y = bottom/2 + top/2;
        
        corners[6] = new Point();
        corners[6].x = right;
        corners[6].y = top;
        
        corners[7] = new Point();
        corners[7].x = right/2 + left/2;
        corners[7].y = top;
        
        balls.clear();
        nextBallId = 0;
        // Each ball keeps the corner Point itself, so the corners array follows the handles as
        // they move.
        for(Point corner : corners){
            balls.add(new ColorBall(getContext(), R.drawable.ball, corner));
        }
        
        invalidate();
        // Reports the initial area at once, so the listener has a selection before any drag
        // happens.
        notifySelected();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int x = (int) ev.getX();
        final int y = (int) ev.getY();
        
        switch (action) {
        case MotionEvent.ACTION_DOWN:
        	notifyStartMove();
            // The first touch after setBounds only builds the default rectangle; no handle hit
            // test runs for it.
            if(corners[0] == null){
                initRect();
            }else{
                //check if it is dragging the rectangle or the balls
                selectedBall = -1;
                // Scans from the last handle down and takes the first one whose point, offset by
                // the ball's full width and height from its top-left, lies within one ball width
                // of the touch. The matched id then serves as the index into balls during
                // ACTION_MOVE.
                for(int i=balls.size()-1; i>=0; i--){
                    ColorBall ball = balls.get(i);
                    int ballX = ball.getX() + ball.getWidthOfBall();
                    int ballY = ball.getY() + ball.getHeightOfBall();
                    paint.setColor(Color.CYAN);
                    double rawDist = Math.sqrt((ballX-x)*(ballX-x) + (ballY-y)*(ballY-y));
                    
                    if(rawDist < ball.getWidthOfBall()){
                        selectedBall = ball.getID();
                        invalidate();
                        break;
                    }
                    
                    invalidate();
                }
                
                // No handle was hit, so the touch is remembered and the following moves drag the
                // whole rectangle.
                if(selectedBall == -1){
                    lastX = x;
                    lastY = y;
                }
            }
            
            break;
        case MotionEvent.ACTION_MOVE:
            
            int newX = x, newY =y;
            // Clamps the touch into the shifted bounds, so a dragged handle's centre stays inside
            // the area given to setBounds.
            if(newX < bounds.left){
                newX = bounds.left;
            }
            if(newX > bounds.right){
                newX = bounds.right;
            }
            
            if(newY < bounds.top){
                newY = bounds.top;
            }
            
            if(newY > bounds.bottom){
                newY = bounds.bottom;
            }
            
            if(selectedBall > -1){
                //dragging a ball
                ColorBall ball = balls.get(selectedBall);
                ball.setX(newX);
                ball.setY(newY);
                
                if(selectedBall%2 == 0){
                    //corner ball moves, the neighbouring corner balls follow
                    ColorBall curXBall, curYBall;
                    
                    log.debug("Corner move");
                    
                    // (10 - s) % 8 picks the corner sharing this corner's x, and (6 - s) % 8 picks
                    // the one sharing its y. Dragging 0 moves the x of 2 and the y of 6; dragging
                    // 4 moves the x of 6 and the y of 2.
                    curXBall = balls.get((10-selectedBall)%8);
                    curXBall.setX(newX);
                    
                    curYBall = balls.get((6-selectedBall)%8);
                    curYBall.setY(newY);
                    
                    updateMidpoints();
                }else{
                    //midpoint ball
                    //this may cause a rectangle too narrow, based on the ball size
                    log.debug("No Corner move");
                    
                    // s % 4 == 1 holds for 1 and 5, the left and right midpoints, which move their
                    // neighbouring corners' x, while 3 and 7 move their y. The recompute that
                    // follows also re-centres this handle on its edge.
                    if(selectedBall%4 == 1){
                        //x
                        //update the two corner x
                        balls.get((selectedBall+7)%8).setX(newX);
                        balls.get((selectedBall+1)%8).setX(newX);
                    }else{
                        //y
                        //update the two corner y
                        balls.get((selectedBall+7)%8).setY(newY);
                        balls.get((selectedBall+1)%8).setY(newY);
                    }
                    //update the midpoints
                    
                    updateMidpoints();
                }
                
                paint.setColor(Color.CYAN);
                invalidate();
            }else{
                //dragging the rectangle
                //offset from the last touch position
                int dx = newX - lastX;
                int dy = newY - lastY;
                lastX = newX;
                lastY = newY;
                
                boolean valid = true;
                for(ColorBall ball: balls){
                    int ballX = ball.getX() + dx;
                    int ballY = ball.getY() + dy;
                    
                    if(ballX < bounds.left || ballX > bounds.right || ballY < bounds.top || ballY > bounds.bottom){
                        valid = false;
                        break;
                    }
                }
                
                if(valid){
                    for(ColorBall ball: balls){
                        ball.setX(ball.getX()+dx);
                        ball.setY(ball.getY()+dy);
                    }
                }
                invalidate();
            }
            break;
        case MotionEvent.ACTION_UP:
            notifySelected();
            break;
        }
        // Returning true keeps this view receiving the move and up events of the gesture.
        invalidate();
        return true;
    }
    
    private void notifySelected(){
        if(listener != null){
            // Reports the centres of handle 0 and handle 4 as the Rect. Ball 0 at (100,200) and
            // ball 4 at (300,600) with a 40 by 40 ball give Rect(120,220,320,620).
            Rect r = new Rect(balls.get(0).getX() + ballWidth/2, 
                    balls.get(0).getY() + ballHeight/2, 
                    balls.get(4).getX() + ballWidth/2,
                    balls.get(4).getY() + ballHeight/2);
            log.debug("selected: " + r);
            listener.onSelected(r);
        }
    }
    
    private void notifyStartMove(){
    	if(listener != null){
    		listener.onStartMove();
    	}
    }

    /**
     * One draggable handle: its own decoded bitmap plus a Point holding the bitmap's top-left
     * corner.
     */
    public static class ColorBall{
        Bitmap bitmap;
        Point position;
        Context context;
        int ballId;
        
        public ColorBall(Context context, int resourceId, Point point){
            // The id comes from a shared counter, which initRect resets before creating a
            // rectangle's eight balls, so they get ids 0 to 7.
            this.ballId = nextBallId++;
            bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            this.context = context;
            // Keeps the caller's Point itself, so setX and setY also change the matching corners
            // entry.
            this.position = point;
        }
        
        public int getWidthOfBall(){
            return bitmap.getWidth();
        }
        
        public int getHeightOfBall(){
            return bitmap.getHeight();
        }
        
        public Bitmap getBitmap(){
            return bitmap;
        }
        
        public int getX(){
            return position.x;
        }
        
        public int getY(){
            return position.y;
        }
        
        public int getID(){
            return ballId;
        }
        public void setX(int x){
            this.position.x = x;
        }
        
        public void setY(int y){
            this.position.y = y;
        }
    }
}
