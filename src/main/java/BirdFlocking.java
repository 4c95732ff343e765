/*
 * Simulates a 2D flock of NP discs in a Processing window, and while running it moves only the
 * active particle kAct in each frame. Each frame ranks the other discs by distance from kAct and
 * builds a cumulative angular occlusion map over Res sectors, working from the nearest disc
 * outward. That map decides which discs kAct can see and which of the first nNN visible discs
 * count as neighbours. kAct's new heading blends the mean direction of its shadowed sectors
 * (weight phip), the mean neighbour velocity (phil) and a random angle (phin). All state,
 * including the loop indices i, j and k, lives in fields shared by draw, the key and mouse
 * handlers and the helpers; sliders and keys change parameters between frames.
 */
import controlP5.ControlFont;
import controlP5.ControlP5;
import controlP5.Slider;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;


public class BirdFlocking extends PApplet {

	ControlP5 controlP5;
	/**
	 * Label images are drawn beside the sliders, whose own captions are blanked in setup; imBIRD
	 * is the sprite used when DrawBird is on.
	 */
	PImage imCH,imphip,imphil,imphin,imv0,imBIRD,imR,imdv;
	
  /**
   * Heading weights: projection (phip), local alignment (phil) and noise (phin). phin is always
   * recomputed as 1 - phip - phil, so with the defaults it is 0.38, and it turns negative when the
   * two sliders sum past 1.
   */
  public float phip = 0.12f, phil = 0.50f, phin;
  /**
   * R is the disc radius used for drawing, hit tests and occlusion angles; pR is the radius of the
   * projection ring drawn around kAct.
   */
  public float R = 5, pR = 50, Vel = 3,WallPotWidth = 50;
  public float ArrLength = 20, vbase = 7, alphainit = 0;
  public float Theta, alph, dTheta, dThetah, thetakp, thetakm;
	public float xp = 0, yp = 0, rp = 0, thetap = 0, thetam = 0;
	public float bdifx, bdify;

	public float xc, yc, vkActx, vkActy, vkAct, rcMax, rc;
	
	public float xcentroid, ycentroid;
	
	public float thetak, randangle;
	public float projangle = 0, projanglex, projangley, opacity;
  
	public float vlocx, vlocy, vlocangle, veloangle;
  
  /**
   * bw and bh size every slider; kAct is the particle being updated, kover the disc under the
   * mouse, and boverFC counts discs the mouse misses in a frame.
   */
  public int XSize = 1000, YSize = 740, bw = 100, bh = 16, kAct, kover, boverFC, DoubleClick;
  
  public float imBIRDWidthH,imBIRDHeightH;

  int i = 0, j = 0, k = 0, SC, kstart, kend;
  int iNNc,CycleC;

  public PFont font, CP5font;
	public boolean bover, locked, visible, iNN;
  
  public boolean AnnotToggle = true, ProjToggle = false, PredatorToggle, ArrowToggle = true,
  RUN = false, ShadowsToggle = true, DrawBird = false, SpheresToggle = true, DrawCentroid = true,
  FastToggle = false;
  
  public int Res = 360, NP = 50, nNN = 4;
	/**
	 * Shadow[j][k] is 1 when angular sector k around kAct is covered by any of the j+1 closest
	 * other discs, so each row contains the row before it.
	 */
	public int [][] Shadow = new int[NP][Res];
	/**
	 * Each row holds x, y, vx and vy in pixels and pixels per frame.
	 */
	public float [][] Particles = new float[NP][4];
	public float [] rpVec = new float[NP], rpSort = new float[NP];
	public int [] iorder = new int[NP]; // iorder[j] is the index of the j-th closest particle to kAct
  
  /**
   * Because ClearShadow and InitParticles reuse the field i, they must finish before anything else
   * reads it; the particle arrays are sized from NP when the fields are created, so NP cannot
   * change later.
   */
  public void setup() {
    size(XSize, YSize);
    // With Res = 360, each sector spans dTheta = 2π/360 rad, which is 1 degree, and dThetah is
    // half of that.
    dTheta = TWO_PI / Res; dThetah = dTheta / 2;
    CycleC = 0;
    xcentroid = XSize / 2;
    ycentroid = YSize / 2;
    
    phin = 1 - phil - phip;
    
    ClearShadow();
    InitParticles();
    
    imCH = loadImage("crosshaircyan.png");
	imphip = loadImage("im_phip.png");
	imphil = loadImage("im_phil.png");
	imphin = loadImage("im_phin.png");
	imv0 = loadImage("im_v0.png");
	imBIRD = loadImage("bee3s.png");
	imR = loadImage("im_R.png");
	imdv = loadImage("im_dv.png");
    
    imBIRDWidthH = imBIRD.width/2;
    imBIRDHeightH = imBIRD.height/2;
    
    font = createFont("Arial", 12);
    textFont(font);
    
    controlP5 = new ControlP5(this);
    
    controlP5.setControlFont(new ControlFont(font));

    // addSlider takes a name, min, max, default, x, y, width and height; ControlP5 ties each
    // slider to the method or public field of the same name, which is how vbase is set without a
    // handler.
    Slider velocitySlider = controlP5.addSlider("velocity",0,20,0,10,10,bw,bh);
    velocitySlider.setValue(Vel);
    Slider phipSlider = controlP5.addSlider("phip",0,1,0,10,30,bw,bh);
    phipSlider.setValue(phip);
    Slider philSlider = controlP5.addSlider("phil",0,1,0,10,50,bw,bh);
    philSlider.setValue(phil);
    Slider radSlider = controlP5.addSlider("Rad",.1f,20,0,10,90,bw,bh);
    radSlider.setValue(R);
    Slider vbaseSlider = controlP5.addSlider("vbase",.1f,20,0,10,110,bw,bh);
    vbaseSlider.setValue(vbase);
    velocitySlider.captionLabel().toUpperCase(false);
    phipSlider.captionLabel().toUpperCase(false);
    philSlider.captionLabel().toUpperCase(false);
    // Captions are emptied because the label images are drawn to the right of the sliders in draw.
    velocitySlider.setCaptionLabel(" ");
    phipSlider.setCaptionLabel(" ");
    philSlider.setCaptionLabel(" ");
    radSlider.setCaptionLabel(" "); 
    vbaseSlider.setCaptionLabel(" "); 
    
  }
  
  public void velocity(float value){Vel = value;}
  
  /**
   * Keeps phip + phil + phin equal to 1 whenever the slider moves.
   */
  public void phip(float phip){                          // acts on phip
    this.phip = phip;
    phin = 1 - this.phip - phil;
    }
     
  public void phil(float phil){                          // acts on phil
    this.phil = phil;
    phin = 1 - phip - this.phil;
    }
    
    public void Rad(float value){R = value;}
  
  
  
  public void ClearShadow(){                     // clear the Shadow[][]
  i = 0;
  while(i < NP){
    for(int k=0; k < Res; k++){
      Shadow[i][k] = 0;
      }
    i++;
   }
  }
  
  /**
   * Positions are uniform within 200 px of the window centre (x from 300 to 700, y from 170 to
   * 570); velocity points along alphainit at speed vbase, plus normal noise with standard
   * deviation Vel/10 on each axis.
   */
  public void InitParticles(){                   // Initialize Particles[][] data
  i = 0;
  while(i < NP){
    Particles[i][0] = XSize/2+random(-1,1)*200;
    Particles[i][1] = YSize/2+random(-1,1)*200;
    Particles[i][2] = vbase*cos(alphainit)+randomNormal()*Vel/10;
    Particles[i][3] = vbase*sin(alphainit)+randomNormal()*Vel/10;
    i++;
  }
  }
  
  /**
   * The centroid marker drawn first uses xcentroid and rcMax from the previous frame, because both
   * are recomputed further down.
   */
  public void draw() {
    // make new dataset
    background(255);
    ellipseMode(CENTER);
    noStroke();
    
    if(DrawCentroid){
    tint(255, 50);
    image(imCH,xcentroid-24,ycentroid-24);
    noFill();
    stroke(200);
    strokeWeight(3);
    ellipse(xcentroid, ycentroid, 2*rcMax , 2*rcMax );
    }
    
    xc = Particles[kAct][0];
    yc = Particles[kAct][1];
    noStroke();
    
    xcentroid = 0;
    ycentroid = 0;
    boverFC = 0;
    
    // Shadows computation
    i = 0;
    // Accumulates the centroid over all NP discs, stores each disc's distance to kAct and, when
    // shadows are on, draws a grey wedge behind each disc as seen from kAct.
    while(i<NP){                                 // Shadows computation loop
      xp = Particles[i][0];  yp = Particles[i][1];
      xcentroid += xp;
      ycentroid += yp;
      
      if(i != kAct){
      rp = sqrt((xp - xc)*(xp - xc) + (yp - yc)*(yp - yc));
      if(ShadowsToggle){
      Theta = atan(xp - xc,yp - yc);
      // alph is the half-angle the disc subtends: with R = 5 and rp = 10, asin(0.5) = π/6, so the
      // disc covers about 60 sectors; overlapping discs subtend a full half-turn.
      if(rp < R){alph = HALF_PI;}
      else{alph = asin(R/rp);}
      thetap = Theta + alph;
      thetam = Theta - alph; 
      
      fill(100);                                 // fill grey
      beginShape();
      vertex(xc+rp*cos(thetap), yc+rp*sin(thetap));
      // Extending the wedge 5000 px keeps it past the 1000 x 740 window edge.
      vertex(xc+5000*cos(thetap), yc+5000*sin(thetap));
      vertex(xc+5000*cos(thetam), yc+5000*sin(thetam));
      vertex(xc+rp*cos(thetam), yc+rp*sin(thetam));
      endShape();
      }
      rpVec[i] = rp;
      }
      else{
        rpVec[i] = 10000;                        // large distance puts kAct last in the ordering
      }
      // Hover is tracked only while paused: kover is the last disc whose 4R-wide box holds the
      // mouse, and bover is cleared only when all NP discs miss.
      if(!RUN){
        if(mouseX > xp-2*R && mouseX < xp+2*R && mouseY > yp-2*R && mouseY < yp+2*R){
          bover = true;
          kover = i;
        }
        else{boverFC++;}
        if(boverFC == NP){bover = false;}
      }
      i++;
    }
    xcentroid /= NP;
    ycentroid /= NP;    
   
    // Processing's sort returns a sorted copy and leaves rpVec in particle order, which the rank
    // matching below needs.
    rpSort = sort(rpVec); // sort rpVec, stored in rpSort
    
    i = 0;
    while(i<NP){
       j = 0;
       while(j<NP){
         // If two distances tie exactly, each tied rank gets the highest particle index with that
         // distance.
         if(rpVec[j] == rpSort[i]){iorder[i] = j;}
         j++;
       }
      i++;
    }
    
    // iorder[j] is the index i of the j-th closest particle to kAct
    
    // projection loop
    projanglex = 0; projangley = 0; opacity = 0;    
    
    rcMax = 0;
    
    j = 0;
    // Rank NP-1 is kAct because of its 10000 distance, so after this loop Shadow[NP-2] holds the
    // combined shadow of every other disc.
    while(j<NP-1){                                  // kAct (last in the ordering) is skipped
      i = iorder[j];
      xp = Particles[i][0];  yp = Particles[i][1];
      rp = sqrt((xp - xc)*(xp - xc) + (yp - yc)*(yp - yc));
      Theta = atan(xp - xc,yp - yc);

      if(rp < R){alph = HALF_PI;}
      else{alph = asin(R/rp);}
      
      if(!FastToggle){
      thetap = Theta + alph;
      thetam = Theta - alph; 
      k = 0;
      while(k<Res){
        thetak = k*dTheta;
        // The sector angle is moved by 2π to within π of Theta, so a disc across angle 0 marks
        // sectors on both sides.
        if(thetak - Theta > PI){thetak -= TWO_PI;}
        else if(Theta - thetak > PI){thetak += TWO_PI;}
        thetakp = thetak+dThetah;
        thetakm = thetak-dThetah;
        // A sector of width dTheta centred on thetak is marked when either edge of the disc's span
        // [thetam, thetap] falls inside it, or when the span covers it completely.
        if((thetam > thetakm && thetam < thetakp) || (thetap > thetakm && thetap < thetakp) || (thetam < thetakm && thetap > thetakp)){
          Shadow[j][k] = 1;
        }                                          // otherwise the sector keeps the shadow of the closer particles
        else{
          Shadow[j][k] = 0;
          if(j>0 && Shadow[j-1][k] == 1){
            Shadow[j][k] = 1;
          }
        }
        k++;
      }
      }
      else{
        // In fast mode the sector map is skipped, and the projection is approximated by summing
        // unit directions to each disc weighted by its half-angle.
        projanglex += alph*cos(Theta);
        projangley += alph*sin(Theta);
        opacity += alph; 
      }
      
     // rcMax is the farthest distance of any disc except kAct from the centroid; it feeds the
     // recentring test and the circle drawn next frame.
     rc = sqrt((xp - xcentroid)*(xp  - xcentroid) + (yp - ycentroid)*(yp - ycentroid));
     if(rc > rcMax){rcMax = rc;}
     
      j++;
  
    }
    
    // neighbours search loop
    strokeWeight(1);
    vlocx = 0; vlocy = 0; iNNc = 0;

    j = 0;
    while(j<NP){                                 // Neighbours search loop
      i = iorder[j];
      
      iNN = false;
      
      xp = Particles[i][0];  yp = Particles[i][1];
      veloangle = atan(Particles[i][2],Particles[i][3]);

      if(!FastToggle){
      rp = sqrt((xp - xc)*(xp - xc) + (yp - yc)*(yp - yc));
      Theta = atan(xp - xc,yp - yc);
      if(rp < R){alph = HALF_PI;}
      else{alph = asin(R/rp);}
      thetap = Theta + alph;
      thetam = Theta - alph;
      
      if(i != kAct){
        if(j >= 1){
          // Sector k is centred on k*dTheta: indices are rounded and wrapped into 0..Res-1.
          kstart = round(thetam/dTheta);
          // Example: Theta = 0.1 and alph = 0.2 give kstart = round(-0.1/0.01745) = -6 and kend =
          // 17, so 24 sectors are checked; the spans stay within a quarter turn of the range, so
          // (k+Res)%Res always lands in 0..Res-1.
          kend = round(thetap/dTheta);
          SC = 0;                                // SC : "sum check"
          k = kstart;
          while(k <= kend){ 
            SC += Shadow[j-1][(k+Res)%Res];      // count sectors shadowed by closer particles
            k++;
          }
          
          // A disc is hidden only when every sector it spans is already covered by a closer disc;
          // each visible disc becomes a neighbour until nNN of them are counted.
          if(SC == kend - kstart + 1){           // fully shadowed: no line of sight from kAct
            visible = false;
            }
          else{
            visible = true;
            if(iNNc < nNN){
              iNN = true;
              iNNc++;
            }
          }
        }
        else if(j == 0){visible = true; iNN = true; iNNc++;}   // the closest particle is always a neighbour
      }
      }
      else{
        visible = true;
        // Without occlusion, the nNN nearest ranks are neighbours whatever blocks them.
        if(j<nNN){iNN = true;}
      }
      
      // Neighbour velocities are summed, and only the direction of the sum is used later.
      if(iNN){vlocx += Particles[i][2]; vlocy += Particles[i][3];}
      
      if(!FastToggle){
      
      if(ArrowToggle){stroke(0);arrow(xp,yp,xp+ArrLength*cos(veloangle), yp+ArrLength*sin(veloangle));}
      // While paused, discs or birds are always drawn; while running, this block draws only when
      // discs are on, and birds are drawn separately below.
      if(!RUN | SpheresToggle){
        if(DrawBird){
          if(i == kAct){tint(255, 0, 0, 255);}
          else if(!visible){tint(255, 70);}
          else if(iNN){tint(0, 255, 0, 255);}
          else{tint(255, 255);}
          
          pushMatrix();
          translate(xp,yp);
          rotate(veloangle);
          image(imBIRD,-imBIRDWidthH,-imBIRDHeightH);
          popMatrix();
        }
        else if(SpheresToggle){
          if(AnnotToggle){
            if(visible){
              if(iNN){stroke(0, 255, 0);}
              else{noStroke();}
            }
            else{stroke(255, 0, 0);}
            if(i == kAct){fill(255, 0, 0);}
            else{fill(0, 0, (1-1f*j/NP)*255);}
          }
          else{noStroke(); fill(0);}
          ellipse(xp, yp,2*R,2*R);
        }
      }
      }
      else{
        noStroke(); fill(0);
        ellipse(xp, yp,2*R,2*R);
      }
      
      j++;
    }
    // Dividing by the positive constant nNN leaves vlocangle unchanged, whatever the actual
    // neighbour count.
    vlocx /= nNN;
    vlocy /= nNN;
    vlocangle = atan(vlocx,vlocy);
    
    // Velocity update
    if(RUN){randangle = random(0,TWO_PI);}
    
    if(RUN && DrawBird){
    i = 0;
    while(i<NP){
      xp = Particles[i][0];
      yp = Particles[i][1];      
      veloangle = atan(Particles[i][2],Particles[i][3]);
          tint(255, 255);
          
          pushMatrix();
          translate(xp,yp);
          rotate(veloangle);
          image(imBIRD,-imBIRDWidthH,-imBIRDHeightH);
          popMatrix();
      i++;
    }}
      
    // Draw Shadows and vectors field
    stroke(0); strokeWeight(1); strokeJoin(ROUND); strokeCap(ROUND);
    
    if(!FastToggle){
    k = 0;
    while(k < Res){
      thetak = k*dTheta;  

      if(ProjToggle){
        // Shadow[NP-2] is the full occlusion of kAct's view; the sum of the directions of the
        // shadowed sectors points toward where the flock blocks the view.
        if(Shadow[NP-2][k] == 1){
          stroke(0);                                  // Black sectors --> shadowed
        }
        else{stroke(230);}                          // Gray sectors --> free
        line(xc+pR*cos(thetak-dThetah), yc+pR*sin(thetak-dThetah),  xc+pR*cos(thetak+dThetah), yc+pR*sin(thetak+dThetah)); 
      }
      
      projanglex += Shadow[NP-2][k]*cos(thetak);
      projangley += Shadow[NP-2][k]*sin(thetak);
      opacity += Shadow[NP-2][k];

      k++;
    }}
    
    // Scaling both sums by opacity, the shadowed sector count, does not change the angle that atan
    // returns.
    projangle = atan(projanglex/opacity,projangley/opacity);
    
    if(ProjToggle){
      stroke(255,0,0);
      strokeWeight(3);
      line(xc+(pR-3)*cos(projangle), yc+(pR-3)*sin(projangle),  xc+(pR+3)*cos(projangle), yc+(pR+3)*sin(projangle));
      
      stroke(0,255,0);
      strokeWeight(3);
      line(xc+(pR-3)*cos(vlocangle), yc+(pR-3)*sin(vlocangle),  xc+(pR+3)*cos(vlocangle), yc+(pR+3)*sin(vlocangle));
      
      stroke(0,0,255);
      strokeWeight(3);
      line(xc+(pR-3)*cos(randangle), yc+(pR-3)*sin(randangle),  xc+(pR+3)*cos(randangle), yc+(pR+3)*sin(randangle));
    }
    
    if(RUN){
      vkActx = phip*cos(projangle) + phin*cos(randangle) + phil*cos(vlocangle);
      vkActy = phip*sin(projangle) + phin*sin(randangle) + phil*sin(vlocangle);
      vkAct = sqrt(vkActx*vkActx + vkActy*vkActy);
      veloangle = atan(Particles[kAct][2],Particles[kAct][3]);
      // The new velocity is vbase along the current heading plus Vel along the blended unit
      // direction: with vbase 7, Vel 3, heading 0 and a target of π/2, it becomes (7, 3), turning
      // about 23 degrees.
      Particles[kAct][2] = vbase*cos(veloangle) +  Vel*(vkActx/vkAct);
      Particles[kAct][3] = vbase*sin(veloangle) +  Vel*(vkActy/vkAct);
      
      // Particles update
      Particles[kAct][0] += Particles[kAct][2];
      Particles[kAct][1] += Particles[kAct][3];
      
         // Edge effects
       xc = Particles[kAct][0]; yc = Particles[kAct][1]; 
       // Past the right or bottom edge, the particle is placed on the edge; past the left or top
       // edge, its coordinate is mirrored to the positive side.
       if(xc > XSize){Particles[kAct][0] = xc - (xc-XSize);}
       if(xc < 0){Particles[kAct][0] = -xc;}
       if(yc > YSize){Particles[kAct][1] = yc - (yc-YSize);}
       if(yc < 0){Particles[kAct][1] = -yc;}
       
       // When the circle of radius rcMax around this frame's centroid crosses a window edge, the
       // whole flock shifts so that the centroid moves to the window centre on that axis.
       if(xcentroid + rcMax > XSize){i = 0; while(i<NP){Particles[i][0] -= (xcentroid - XSize/2); i++;}}
       if(xcentroid - rcMax < 0){i = 0; while(i<NP){Particles[i][0] += (XSize/2 - xcentroid); i++;}}
       if(ycentroid + rcMax > YSize){i = 0; while(i<NP){Particles[i][1] -= (ycentroid - YSize/2); i++;}}
       if(ycentroid - rcMax < 0){i = 0; while(i<NP){Particles[i][1] += (YSize/2 - ycentroid); i++;}}
    }
      
    fill(0);
    // Each running frame moves one particle; CycleC counts full passes over all NP.
    if(RUN){kAct = (kAct+1)%NP;  if(kAct == 0){CycleC++;}
    text("time-step "+str(CycleC),XSize-80,11);}
      
    if(!FastToggle){
    tint(255, 255); 
    image(imdv,10+bw+10,10);
    image(imphip,10+bw+10,30);
    image(imphil,10+bw+10,50);
    text(nf(phin,1,4),14,82);
    image(imphin,10+bw+10,70);
    image(imR,10+bw+10,93);
    image(imv0,10+bw+10,115);
    
    // Counts down the window in which a second click selects a disc; it runs only while fast mode
    // is off.
    DoubleClick--;

    text("'SPACE': run/pause",10,YSize-87);
    text("'1': color discs",10,YSize-10);
    text("'2': shadows",10,YSize-21);
    text("'3': projection",10,YSize-32);
    text("'4': draw birds",10,YSize-43);
    text("'5': draw disc",10,YSize-54);
    text("'6': draw arrows",10,YSize-65);
    text("'7': draw centroid",10,YSize-76);
    text("'0': re-initialize",10,YSize-98);
    text("'f': fast mode",10,YSize-109);
    }  
    else{  
    fill(255,0,0);
    text("'f': fast mode",10,YSize-10);}
    
  }
  
  /**
   * Draws points uniformly in the unit disc, rejecting s ≥ 1, and scales u by sqrt(-2 ln s / s) to
   * give a standard normal value.
   */
  public float randomNormal(){                                  // Normal random generator (Marsaglia polar method)
    float u,v,s;
    s = 2;
    u = 1; v = 1;
    while(s>=1){
      u = random(-1,1);
      v = random(-1,1);
      s = u*u + v*v;
    }
    return(u*sqrt((-2*log(s)/s)));
  }
  
  /**
   * Takes the vector's x then y, unlike atan2, and maps the angle into the range 0 to 2π by
   * quadrant: for example, (-1, 1) gives π - π/4 = 3π/4.
   */
  public float atan(float x, float y){
    float a;
    a = abs(atan(y/x));
    if(x < 0 && y > 0){a = PI-a;}
    else if(x < 0 && y < 0){a += PI;}
    else if(x > 0 && y < 0){a = TWO_PI-a;}
    return(a);
  }
  

  
  public void arrow(float x1, float y1, float x2, float y2) {
    line(x1, y1, x2, y2);
    pushMatrix();
    translate(x2, y2);
    // Rotates so that local -y points from the tip back along the shaft, leaving the two barbs 5
    // px back and 2 px to each side.
    float a = atan2(x1-x2, y2-y1);
    rotate(a);
    line(0, 0, -2, -5);
    line(0, 0, 2, -5);
    popMatrix();
  } 
  
  
  public void keyPressed() {
      // Enter moves the active particle to the next index by hand.
      if (key == '\r' || key == '\n'){kAct = (kAct+1)%NP;}
  // Starting a run turns shadow drawing off; pausing leaves it off.
  if (key == ' '){ RUN = !RUN; if(RUN){ShadowsToggle = false;}};
  if (key == '1'){ AnnotToggle = !AnnotToggle;}
  if (key == '2'){ ShadowsToggle = !ShadowsToggle;}
  if (key == '3'){ ProjToggle = !ProjToggle;}
  // Birds and discs exclude each other: turning either one on turns the other off.
  if (key == '4'){ DrawBird = !DrawBird; if(DrawBird){SpheresToggle = false;}}
  if (key == '5'){ SpheresToggle = !SpheresToggle; if(SpheresToggle){DrawBird = false;}}
  if (key == '6'){ ArrowToggle = !ArrowToggle;}
  if (key == '7'){ DrawCentroid = !DrawCentroid;}
  // Re-initialising uses the current vbase, Vel and alphainit.
  if (key == '0'){ ClearShadow(); InitParticles(); }
  if (key == 'f'){ FastToggle = !FastToggle; }

  }
  
  /**
   * A drag starts only on a disc found by the paused hover test, and the offset keeps the grab
   * point fixed under the cursor.
   */
  public void mousePressed(){
    if(bover){
      locked = true;
    }
    else{locked = false;}
    
    bdifx = mouseX - Particles[kover][0];
    bdify = mouseY - Particles[kover][1];
    
    // A second press within 10 frames of the previous one makes the disc under the mouse active;
    // if several overlap, the highest index wins.
    if(DoubleClick > 0){
    i = 0;
    while(i < NP){
      xp = Particles[i][0];
      yp = Particles[i][1];

      if(mouseX > xp-2*R && mouseX < xp+2*R && mouseY > yp-2*R && mouseY < yp+2*R){
        kAct = i;
      }
      
    i++;
    }}
    
    DoubleClick = 10;

  }
  
  public void mouseDragged(){
    if(locked){
      xp = mouseX - bdifx;
      yp = mouseY - bdify;
      
      Particles[kover][0]=xp;
      Particles[kover][1]=yp;  
    }
  }
  
    public void mouseReleased() {
    locked = false;
    }
  
      static public void main(String args[]) {
    // Launches the sketch by class name with a white background.
    PApplet.main(new String[] { "--bgcolor=#FFFFFF", "BirdFlocking" });
  }
}
