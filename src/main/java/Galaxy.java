/*
 * Runs a small arcade game as a Processing sketch: a player ship (Gack), steered with keys and
 * mouse, flies among a flock of boids that chase it and hurt it on contact. Each frame draw()
 * turns held keys into ship acceleration and calls Flock.run, which updates and draws, in this
 * order: explosions, effects, burning areas, the ship, the boids, shots, respawn markers and
 * pickups. Every game object lives in one of the shared ArrayLists below; objects whose time runs
 * out are dropped by Flock.run, and shots remove themselves by searching the list for themselves.
 * Timing everywhere is millisecond deltas against a per-object lastTime. setup must load every
 * sprite before anything indexes spriteList or energySprite, and restartGame rebuilds the lists on
 * another thread while load is 0.
 */
import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PImage;

/**
 * All game classes except Vector3D are inner classes, so they call Processing drawing methods and
 * read the shared lists and gack directly.
 */
public class Galaxy extends PApplet {

	Flock flock;

	Gack gack; 
	/**
	 * Shots: Bullet, PsyLoad, PsyFire and WindBlast. Flock.run runs each one every frame but never
	 * removes them; each shot removes itself when it leaves the screen or changes stage.
	 */
	ArrayList dmgObject;
	/**
	 * Short-lived visuals and boid states; Flock.run removes an entry on the frame its runTime
	 * reaches 0 or below.
	 */
	ArrayList effectObject;
	/**
	 * Pending respawns; when a BoidPop's runTime expires, Flock.run adds a new Boid at its
	 * location.
	 */
	ArrayList boidPop;
	/**
	 * Pickups; Flock.run tops this up to 3 entries, and an item removes itself when the ship
	 * touches it.
	 */
	ArrayList floatingItems;
	/**
	 * BurningArea instances, each dealing damage every frame until its runTime runs out; the
	 * ship's shield is kept in gack.dmgShield instead.
	 */
	ArrayList dmgEffect;
	ArrayList spriteList;
	/**
	 * Explosions (IceExplode, PsyExplode), run first in Flock.run so everything else is drawn over
	 * them.
	 */
	ArrayList bigSplash;
	ArrayList energySprite;
	/**
	 * Index 0 is the horizontal and index 1 the vertical key direction, each -1, 0 or 1; draw
	 * turns it into ship acceleration every frame.
	 */
	int keyMovement[]=new int[2];
	/**
	 * Read by draw and written by restartGame on another thread, so it is volatile; draw only
	 * touches game state while it is 1.
	 */
	volatile int load;
	PImage bg;

	ArrayList buffType; //BUFF TYPE

	public void setup() {
		load=0;
		size(640, 360);
		// Alpha ranges 0 to 100 here, not the default 255.
		colorMode(RGB, 255, 255, 255, 100);
		textFont( loadFont("Consolas-Bold-12.vlw"));
		spriteList = new ArrayList();
		energySprite = new ArrayList();
		flock = new Flock();
		dmgObject = new ArrayList();
		effectObject= new ArrayList();
		boidPop= new ArrayList();
		floatingItems= new ArrayList();
		dmgEffect =new ArrayList(); 
		bigSplash= new ArrayList();

		//PROBABLY EXPENSIVE STUFF HERE 

		//SPRITESLIST TYPE AND INDEX :
		//0=thunderball
		//1=electrifiedboid
		//2=explodeice
		//3=frozenboid
		//4=rocket1
		//5=rocket2
		//6=burn1
		//7=burn2
		//8=burn3
		//9=burn4
		//10=burn5
		//11-20=psyload
		//21-30=psyfire
		//31=psyexplode
		//32=thornball
		//33=windblast
		spriteList.add(loadImage("thunderball.png"));
		// The add order fixes the indices that render methods hard-code (spriteList.get(0), 3,
		// 6+n, 11+step, 21+step, 31, 32, 33), so inserting an image shifts every later index.
		spriteList.add(loadImage("sparklingboid.png"));
		spriteList.add(loadImage("explodeice.png"));
		spriteList.add(loadImage("frozenboid.png"));
		spriteList.add(loadImage("rocket1.png"));
		spriteList.add(loadImage("rocket2.png"));
		spriteList.add(loadImage("burn1.png"));
		spriteList.add(loadImage("burn2.png"));
		spriteList.add(loadImage("burn3.png"));
		spriteList.add(loadImage("burn4.png"));
		spriteList.add(loadImage("burn5.png"));
		// psyload1..10 take indices 11..20 and psyfire1..10 take 21..30; PsyLoad and PsyFire add
		// their step to those bases.
		for (int i=1; i <= 10; i=i+1) {
			spriteList.add(loadImage("psyload"+i+".png"));
		}
		for (int i=1; i <= 10; i=i+1) {
			spriteList.add(loadImage("psyfire"+i+".png"));
		}
		spriteList.add(loadImage("explodepsy.png"));
		spriteList.add(loadImage("thornball.png"));
		spriteList.add(loadImage("WindBlast.png"));

		//ENERGYSPRITE TYPE:
		//0=thunder
		//1=ice
		//2=normal
		//3=fire
		//4=psy
		//5=wind
		energySprite.add(loadImage("thunderenergy.png"));
		// ItemObject draws energySprite.get(randTmp) with the same 0..5 value that picks its power
		// in callEffect, so this order pairs each icon with a power.
		energySprite.add(loadImage("iceenergy.png"));
		energySprite.add(loadImage("normalenergy.png"));
		energySprite.add(loadImage("fireenergy.png"));
		energySprite.add(loadImage("psyenergy.png"));
		energySprite.add(loadImage("windenergy.png"));

		//background image
		bg=loadImage("bg.png"); 


		// Fifty boids at random spots, each with a random top speed between 1.5 and 5 and a
		// steering force cap of 0.03.
		for (int i = 0; i < 50; i++) {
			flock.addBoid(new Boid(new Vector3D(random(0,width), random(0,height)), random(1.5f,5.f),0.03f));
		}
		gack= new Gack(new Vector3D(width/2,height/2),3.f);

		smooth();

		// Set last, so the game is only marked ready once every list, image and the ship exist.
		load=1;
	}


	//====================ENTITY=======================
	class Entity  {
		Vector3D loc;
		float radius;
		//1=boid
		//2=shoot
		//3=effect
		//4=psydmg
		//5=draw only
		//6=enemy
		int type;
		/**
		 * Boid and Gack override this starting life; other entities keep 1.
		 */
		float life=1; 
		//CONSTRUCTOR
		Entity( Vector3D loc_, float radius_, int type_) {
			// The location is copied, so moving this entity does not move the vector the caller
			// passed in.
			loc=loc_.copy();
			radius=radius_;
			type=type_;
		}
		public void run(){
		}
	}

	//================GACK===================

	class Gack extends Entity {

		Vector3D vel;
		Vector3D acc;
		/**
		 * Extra velocity set by releasing space; baseMovement shrinks it by 10% per frame and adds
		 * it after the speed cap.
		 */
		Vector3D dec;
		float scorePoint;
		float maxspeed;
		/**
		 * millis() at the end of the last update(); piou and update measure elapsed time against
		 * it.
		 */
		float lastTime;
		/**
		 * Milliseconds survived, shown by lifeScore; it only grows while life is above 0.
		 */
		int currentTimer=0;


		// ==========WEAPONS============
		float nextAtk;
		PImage sprite;
		/**
		 * At most one shield at a time; ThunderBall and ThornShield set this to null themselves
		 * when their time runs out, and a new pickup replaces the old one.
		 */
		ShieldEffect dmgShield;
		DamageObject rocketReactor;
		/**
		 * Delay in ms before a rocket boost starts moving the ship; rocketTime is how long the
		 * boost then lasts.
		 */
		float nextRocket;
		float rocketTime;
		boolean isRocket;

		/**
		 * A template that is never run or drawn; piou calls its fire(), which adds a fresh Bullet
		 * to dmgObject, and reads its atkspeed as the reload time.
		 */
		DamageObject starCrusher;




		//CONSTRUCTOR
		Gack(Vector3D loc_, float maxspeed_) {
			super(loc_, 6.0f, 0);
			lastTime=millis();
			// 42 points of life: lifeScore divides by 42 for the bar colour and draws 3 px per
			// point, so a full bar is 126 px.
			life=7*6;
			sprite=loadImage("gack2.png");
			scorePoint=0;
			acc=new Vector3D(0f, 0f);
			vel=new Vector3D(0f, 0f);
			dec=new Vector3D(0f, 0f);
			maxspeed=maxspeed_;
			dmgShield=null;
			rocketReactor=null;
			isRocket=false;

			starCrusher=new Bullet(new Vector3D(0, 0), new Vector3D(0, 0), 4, 2, 1.5f);

			// Bullet sets atkspeed to 0.01 ms, so the first shot is ready almost at once.
			nextAtk=starCrusher.atkspeed();
			nextRocket=0;
		}
		/**
		 * Arms a boost: update waits 500 ms, moves the ship with rocketMovement for 300 ms at up
		 * to 15.3 px per frame, then drops maxspeed back to 3.
		 */
		public void rocketLaunch() {
			isRocket=true;
			nextRocket=500;
			rocketTime=300;
			maxspeed=15.3f;

			// A burning patch at the launch point, 24 in radius, dealing 10 damage per frame to
			// each boid inside for 800 ms; its location is copied, so it stays where the launch
			// happened.
			dmgEffect.add(new BurningArea(gack.loc, 8*3, 3, 10.0f, 800));

		}

		/**
		 * Counts down the reload by the time since the last update; because the reset value is
		 * 0.01 ms, in practice one bullet fires per frame while the left button is held.
		 */
		public void piou() {
			nextAtk=nextAtk-(millis()-lastTime);
			if (nextAtk<=0) {
				// Aims from the ship at the mouse; speed 2 becomes 4 px per frame inside Bullet,
				// with 1 damage.
				starCrusher.fire(gack.loc, (new Vector3D(mouseX, mouseY)), 2, 2, 1.0f);   //ATTACK FUNCTION HERE

				nextAtk=starCrusher.atkspeed();
			}
		}
		/**
		 * The life > 0 guard makes the explosion spawn only once, on the hit that takes life to 0
		 * or below; e.g. life 1 and damage 1 gives 0, adds GackExplode, and later hits do nothing.
		 */
		public void takeDmg(float damage) { //GACK TAKE DAMAGE HERE 
			if (life >0) { //SAFETY IS ALWAYS THERE
				life=life-damage; //TAKE YOUR DAMAGE HERE!
				if (life<=0) {
					effectObject.add (new GackExplode(loc, 30*100.f, 5, 1500)); //ANIMATION OF EXPLOSION
				}
			}
		}

		/**
		 * update and borders keep running after death, so the ship still drifts but is no longer
		 * drawn; the life bar, score and timer are always drawn.
		 */
		public void run() {
			update();
			borders();
			if (life>0) {
				if (dmgShield!=null) dmgShield.run();
				render();
			}   
			lifeScore();

		} 

		public void lifeScore() {
			//render life
			float avg=(life)/(7*6.f);
			// Full life (avg 1) gives (155,255,0), green; zero life gives (255,155,0), orange.
			fill(155+100*(1-avg), 155+100*avg, 0);
			stroke(0);
			text("Life : ", 20, 30);
			rect(68, 20, life*3, 10);

			//render score
			text("Score : "+ (int) scorePoint, width-200, height-30);

			//render time
			int totalSeconds=currentTimer/1000;
			int minute=totalSeconds/60;
			int millis=currentTimer-totalSeconds*1000;
			int seconds=totalSeconds-minute*60;
			String secTmp="";
			String minTmp="";
			String miliTmp="";
			if (seconds<10) secTmp="0";
			if (minute<10) minTmp="0";
			if (millis<10) miliTmp="00";
			else if (millis<100) miliTmp="0"; text("Time : "+minTmp+""+minute+"\""+secTmp+""+seconds+"\""+miliTmp+""+millis, width-200, 30);


			text("Shield : ", 6, height-20);
			avg=0;
			if (dmgShield!=null){
			// Remaining share of the shield's time, scaled to the same 126 px as a full life bar.
			float total_avg=dmgShield.runTime/dmgShield.init_time;
			rect(68, height-30, total_avg*(126), 10);
			}

		}


		/**
		 * Order matters: key acceleration is capped at maxspeed, but dec is added after the cap so
		 * a dash can exceed it; vel is then damped by 2% per frame as friction.
		 */
		public void baseMovement() { //STANDARD MOVING FUNCTION
			vel.add(acc);
			vel.limit(maxspeed);
			dec.mult(0.9f);
			vel.add(dec);
			loc.add(vel);
			acc.setXYZ(0.f, 0.f, 0.f); 
			vel.mult(0.98f);
		}


		/**
		 * Scaling by 100 before the cap makes any nonzero velocity jump to maxspeed along its
		 * current direction; a zero velocity stays zero.
		 */
		public void rocketMovement() {		//ROCKET MOVING FUNCTION
			vel.add(acc);
			vel.mult(100.f);
			vel.limit(maxspeed);
			loc.add(vel);
		}

		public void update() {
			//update current timer
			if (life>0) currentTimer+=millis()-lastTime;

			if (!isRocket){ //normal movement unless the rocket boost is active
				baseMovement();
			}
			else {
				// Counts down the launch delay; once it reaches 0 it is pinned at 0 and the boost
				// time starts counting down instead.
				nextRocket=nextRocket-(millis()-lastTime);
				if (nextRocket<=0){
					
					rocketTime-=(millis()-lastTime);
					// While boosting, every frame leaves a trail patch of radius 20 that deals 1.5
					// damage per frame for 3000 ms.
					dmgEffect.add(new BurningArea(gack.loc, 20, 3, 1.5f, 3000));
					
					if (rocketTime>0){
					rocketMovement();		
					}
					nextRocket=0;

					// Ends the boost and puts the normal top speed back.
					if (rocketTime<=0){
						 isRocket=false; //ROCKET RECOIL
						 maxspeed=3;
					}
					
				}
			}

			//update time
			lastTime=millis();
		}

		/**
		 * Wraps to the opposite edge once the ship is fully off screen; e.g. with width 640 and
		 * radius 6, x above 646 becomes -6.
		 */
		public void borders() {
			if (loc.x < -radius) loc.x = width+radius;
			if (loc.y < -radius) loc.y = height+radius;
			if (loc.x > width +radius) loc.x = -radius;
			if (loc.y > height +radius) loc.y = -radius;
		}

		public void render() {
			// The same +90° offset as Boid.render, so the drawing's up direction follows the
			// velocity.
			float angle = vel.heading2D() + radians(90);
			// Begin matrix transformations
			fill(200);
			stroke(255);
			pushMatrix();
			translate(loc.x, loc.y);
			rotate(angle);
			//=======ROCKET JET=====
			if (isRocket) {
				// The jet shows only while the boost is moving the ship, picking sprite 4 or 5 at
				// random each frame so it flickers.
				if (nextRocket<=0 && rocketTime>0) {
				imageMode(CENTER);
				image((PImage) spriteList.get(4+(int)random(0, 2)), 0, 0);
				}
			}
			//=======================
			imageMode(CORNER);
			image(sprite, -13, -12);

			// End matrix transformations
			popMatrix();
		}
	}


	/**
	 * Releasing any key of an axis clears that axis (z or w and s for vertical, q or a and d for
	 * horizontal), then keyMovement runs again.
	 */
	public void keyReleased(){
		if (key=='z' || key =='w' || key=='s') keyMovement[1]=0;
		if (key=='q' || key =='a' || key=='d') keyMovement[0]=0;
		keyMovement();
		if (key == ' '){
			// Releasing space ends the dash: the current velocity becomes a decaying push in dec,
			// and maxspeed returns to 3 so normal steering is capped again.
			gack.dec=gack.vel.copy();
			gack.maxspeed=3;
		}
	}
	/**
	 * Only sets an axis while a key is held; clearing happens in keyReleased, so a held direction
	 * persists between frames.
	 */
	public void keyMovement(){

		if (keyPressed){
			if (key=='z' || key =='w') keyMovement[1]=-1;
			if (key=='q' || key =='a') keyMovement[0]=-1;
			if (key=='s') keyMovement[1]=1;
			if (key=='d') keyMovement[0]=1;
			// Holding space lifts the speed cap to 15 until it is released.
			if (key == ' '){
				gack.maxspeed=15;
			}
		}
	}
	
	/**
	 * Runs on the thread started by draw; it replaces every game list and the ship but keeps the
	 * loaded images, and sets load to 1 only once the new state is complete.
	 */
	public void restartGame(){
		flock = new Flock();
		dmgObject = new ArrayList();
		effectObject= new ArrayList();
		boidPop= new ArrayList();
		floatingItems= new ArrayList();
		dmgEffect =new ArrayList(); 
		bigSplash= new ArrayList();
		for (int i = 0; i < 50; i++) {
			flock.addBoid(new Boid(new Vector3D(random(0,width), random(0,height)), random(1.5f,5.f),0.03f));
		}
		gack= new Gack(new Vector3D(width/2,height/2),3.f);
		smooth();

		load=1;
	}

	public void draw() {
		background(50);
		imageMode(CORNER);
		image(bg, 0, 0);
		
		// Holding r starts a restart on a separate thread. load=0 stops draw from touching the
		// game lists, and from starting another restart, until restartGame sets load back to 1.
		if (keyPressed && key=='r' && load==1){
				load=0;
				thread("restartGame"); 
		}
		if (load==1){
			// Key input and the exhaust trail are only processed while the ship is alive.
			if (gack.life>0){
			for (int i=0; i<2; i=i+1){
				keyMovement();
				
		}
			// Key direction as a vector, e.g. up-left is (-1,-1); baseMovement later caps the
			// speed it produces.
			Vector3D temp=new Vector3D(keyMovement[0]*1,keyMovement[1]*1);
			// One exhaust particle per frame, its width growing to 1.5 × maxspeed (4.5 px at speed
			// 3, 22.5 at 15) over 400 ms, set one pixel behind the key direction.
			effectObject.add(new ReactorParticule(gack.loc, gack.maxspeed*1.5f,5,400,temp)); //rocket jet
			gack.acc.add(temp);
		}


			// All updating, collision and drawing of game objects happens inside flock.run.
			flock.run();}
	}




	//===============DAMAGE OBJECT=================

	class DamageEffect extends DamageObject {
		/**
		 * Milliseconds left; Flock.run drops the effect from dmgEffect once this is 0 or below.
		 */
		public float runTime;
		float lastTime;
		float init_time;
		//CONSTRUCTOR:

		DamageEffect( Vector3D loc_, float radius_, int type_,float damage_, float init_time_) {
			super(loc_, radius_, type_,damage_);
		
			runTime=init_time_;
			init_time=init_time_;
			lastTime=millis();
		}

		public void update() {
			runTime=runTime-(millis()-lastTime);
			lastTime=millis();
		}
		public void render() {
		}
		/**
		 * collision runs after the countdown, so damage is still dealt on the frame the time runs
		 * out.
		 */
		public void run() {
			update();
			render();
			collision();
		}

	}


	class ShieldEffect extends DamageEffect {
		/**
		 * Declared again with the same name as DamageEffect.init_time and given the same value, so
		 * reading either gives the full duration.
		 */
		float init_time;
		//CONSTRUCTOR:
		ShieldEffect( Vector3D loc_, float radius_, int type_, float damage_, float init_time_) {
			super(loc_, radius_,type_, damage_, init_time_);
			init_time=init_time_;
			}
	}

	class ThornShield extends ShieldEffect {
		float shield_rot;
		/**
		 * Half-width of one spike before the 0.4 scale in thorn.
		 */
		float thornSize=6;
		//==============
		// CONSTRUCTOR
		//==============

		ThornShield( Vector3D loc_, float radius_, int type_, float damage_, float init_time) {
			super(loc_, radius_ ,type_, damage_, init_time);
			shield_rot=0;
		}

		/**
		 * Draws one spike: it turns around loc by the shared shield_rot, moves out by the given
		 * offset, then points by its own angle.
		 */
		public void thorn(float upXRot, float upYRot,float angle){
						pushMatrix();
			translate(loc.x, loc.y);
			rotate(shield_rot);
			translate(upXRot,upYRot);
			rotate(angle);
			scale(0.4f); 
			beginShape(TRIANGLES);
			vertex(0, -thornSize*2);
			vertex(-thornSize, thornSize*2);
			vertex(thornSize, thornSize*2);
			endShape();
			popMatrix();
		} 
		/**
		 * ThornShield does not override collision, so DamageObject.collision applies its damage to
		 * every boid within radius each frame.
		 */
		public void update() {
			super.update();
			loc=gack.loc.copy();
			// Clearing the ship's reference stops gack.run from calling this shield.
			if (runTime<=0){
				gack.dmgShield=null;
			}
		}
		public void render() {
			// Goes from 1 to 0 over the shield's life, fading the spikes from a fill of 255 down
			// to 50.
			float rendTmp=runTime/init_time;
			// Spin per frame grows with ship speed: at maxspeed 3 it is π/100 × 2.7, about 0.085
			// rad.
			shield_rot=shield_rot+(PI/100*(gack.maxspeed*0.9f));
			fill(rendTmp*205+50);
			 // Eight spikes 45° apart, at distance 20 on the axes and about 21.2 on the diagonals
			 // (15,15).
			 thorn(0,-20,0);
			 thorn(0,20,PI);
			 thorn(20,0,PI/2);
			 thorn(-20,0,3*PI/2);
			 
			 thorn(15,-15,PI/4);
			 thorn(15,15,3*PI/4);
			 thorn(-15,15,5*PI/4);
			 thorn(-15,-15,7*PI/4); 
			 
			fill(20,20+rendTmp*190,20+rendTmp*90);
						pushMatrix();
			translate(loc.x, loc.y);
			// The centre image spins the opposite way from the spikes.
			rotate(-shield_rot);
			imageMode(CENTER);
			image((PImage) spriteList.get(32),0,0);
			ellipse(0, 0, 20, 20);
			popMatrix();
		}

	}

	class ThunderBall extends ShieldEffect {
		float shield_rot=0;
		/**
		 * Milliseconds until one of the three ball rotations is re-randomised; it resets to 15.
		 */
		float timeRand=15;
		float[] rotRand=new float[3];
		//==============
		// CONSTRUCTOR
		//==============

		ThunderBall( Vector3D loc_, float radius_, int type_, float damage_, float init_time) {
			super(loc_, radius_ , type_, damage_, init_time);
			rotRand[0]=random(-40,40);
			rotRand[1]=random(-40,40);
			rotRand[2]=random(-40,40);
		}

		/**
		 * Overrides the whole countdown without calling super.update, so runTime and lastTime are
		 * handled here.
		 */
		public void update() {
			
			runTime=runTime-(millis()-lastTime);
			loc=gack.loc.copy();
			if (runTime<=0){
				gack.dmgShield=null;
			}
			
			timeRand=timeRand-(millis()-lastTime);
			if (timeRand<=0){
				// Only one of the three balls is re-rotated at each tick, chosen at random.
				rotRand[(int)random(0,3)]=random(-40,40);
				timeRand=15;
			}
			
			lastTime=millis();
		}
		
		//Thunder Ball graphic
		public void deadly_ball(float angle, float rendTmp, int indexRot){
			// Draws one ball at 13 px from the centre, turned by the shared spin plus its own
			// offset angle and random jitter.
			stroke(255,255,145);
			fill(50,50+rendTmp*42,50+rendTmp*205);
			pushMatrix();
			translate(loc.x, loc.y);
			rotate(shield_rot);
			rotate(angle);
			translate(0,-13);
			imageMode(CENTER);
			rotate(rotRand[indexRot]);
			image((PImage) spriteList.get(0),0,0); //sprite 0=thunderball
			ellipse(0,0,10,10);
			popMatrix();
			stroke(255);
		}

		public void render() {
			float rendTmp=runTime/init_time;
			stroke(255);
			fill(50,50+rendTmp*42,50+rendTmp*205);
			 ellipse(loc.x, loc.y, 32, 32);
			 stroke(255,255,145);
			 fill(50+rendTmp*13,50+rendTmp*137,50+rendTmp*189);
			 ellipse(loc.x, loc.y, 22, 22);


			// Spins a little slower than ThornShield: π/120 per frame times 0.9 × maxspeed.
			shield_rot=shield_rot+(PI/120*(gack.maxspeed*0.9f));
			deadly_ball(0,rendTmp,0);
			deadly_ball(PI*2/3,rendTmp,1);
			deadly_ball(PI*4/3,rendTmp,2);
		}
				/**
				 * Replaces DamageObject.collision: no direct damage; each boid within radius is
				 * electrified and scores maxspeed/5 for every frame it is inside.
				 */
				public void collision() {    //electrify boids touching the shield
			for (int i = flock.boids.size()-1;i>=0;i--){
				Boid other = (Boid) flock.boids.get(i);

				float d=other.loc.distance(loc, other.loc);
				if ((d>=0) && (d<=radius) ){
					other.electrify();
					gack.scorePoint+=gack.maxspeed/5;
				}

			}
		}
	}


	class FireRocket extends DamageEffect {

		//==============
		// CONSTRUCTOR
		//==============

		FireRocket( Vector3D loc_, float radius_, int type_, float damage_, float init_time) {
			super(loc_, radius_, type_, damage_, init_time);
		}

		//==============
		// UPDATE METHOD (follows gack.loc)
		//==============
		public void update() {
			// Takes gack.loc itself rather than a copy, so this effect moves with the ship.
			loc=gack.loc;
			runTime=runTime-(millis()-lastTime);
			lastTime=millis();
		}

		public void render() {
			fill(254, 185, 27);
			ellipse(loc.x, loc.y, radius, radius);
		}

	}
	class BurningArea extends DamageEffect {
		/**
		 * First sprite change comes after 100 ms, later ones every 60 ms.
		 */
		float timeRand=100;
		int spriteRand;
		//==============
		// CONSTRUCTOR
		//==============

		BurningArea( Vector3D loc_, float radius_, int type_, float damage_, float init_time) {
			super(loc_, radius_, type_, damage_, init_time);
			// A random start among the five burn sprites (indices 6..10), so nearby patches do not
			// flicker in step.
			spriteRand=(int) random(0,5);
		}

		//==============
		// UPDATE METHOD
		//==============
		public void update() {
			runTime=runTime-(millis()-lastTime);	
			timeRand=timeRand-(millis()-lastTime);	
			// Cycles spriteRand 0..4 and wraps, keeping spriteList.get(6+spriteRand) within
			// burn1..burn5.
			if (timeRand<=0){
				timeRand=60;
				spriteRand++;
				if (spriteRand>=5){
					spriteRand=0;
				}
			}
			lastTime=millis();
		}

		public void render() {
			fill(254, 185, 27);
			ellipse(loc.x, loc.y, radius, radius);

			pushMatrix();
			translate(loc.x, loc.y);
			imageMode(CENTER);
			image((PImage) spriteList.get(6+spriteRand),0,0);
			popMatrix();
		}
	}
	//==============
	//==============DAMAGE OBJECT
	//==============

	class DamageObject extends Entity {
		float damage; 
		/**
		 * Reload time in ms read by Gack.piou through atkspeed(); only the Bullet types set it.
		 */
		float atkspeed; //recharging time

		//==============
		// CONSTRUCTOR
		//==============

		DamageObject( Vector3D loc_, float radius_, int type_, float damage_) {
			super(loc_, radius_, type_);
			damage=damage_;
		}
		/**
		 * The base object only deals damage; subclasses add movement and drawing in their own run.
		 */
		public void run() {
			collision();
		}
		public void fire( Vector3D loc_, Vector3D dir_, float speed_,int type_,float damage_) {
			//overridden by the bullet types
		}
		/**
		 * Walks the boids backwards; a boid is not removed here, only its life is lowered, and
		 * Flock.run removes it later when life is 0 or below.
		 */
		public void collision() {
			for (int i = flock.boids.size()-1; i >= 0; i--) {
				// All boids in the boid system
				Boid other = (Boid) flock.boids.get(i);

				float d=other.loc.distance(loc, other.loc);

				// The shot is not used up on a hit, so it damages every frame it overlaps a boid;
				// a 1-damage bullet needs 5 frames of overlap on a fresh boid with life 4.5.
				if ( (d>=0) && (d<=radius) ) {
					//DAMAGE DEAL HERE

					other.life=other.life-damage;
					effectObject.add(new BulletImpact(new Vector3D(other.loc.x, other.loc.y), 4, 5, 100)); 
					// Each hit frame scores a fifth of the ship's current top speed, so hits at
					// speed 15 score 3 and at speed 3 score 0.6.
					gack.scorePoint+=gack.maxspeed/5;


				}
			}
		}

		public float atkspeed() {
			return atkspeed;
		}
	}

	/**
	 * Second psy stage, created by PsyLoad: it flies along the ship's velocity at the moment of
	 * release, wraps at the screen edges, and after 14 steps of 50 ms (about 700 ms) turns into a
	 * PsyExplode.
	 */
	class PsyFire extends DamageObject {
		int step;
		float nextStep;
		float lastTime;
		float speed;
		Vector3D dir;

		//gack's psy shot constructor 
		PsyFire( Vector3D loc_, Vector3D dir_, float speed_, int type_, float damage_) {
			super(loc_, 20, type_, damage_);
			// Doubled, so the PsyLoad call with 2.5 moves up to 5 px per frame.
			speed=speed_*2;
			dir=dir_.copy();
			step=0;
			nextStep=50;
			lastTime=millis();
		}
		public void run() {
			update();
			render();
			borders();
			collision();
		}
		public void borders() {
			if (loc.x < -radius) loc.x = width+radius;
			if (loc.y < -radius) loc.y = height+radius;
			if (loc.x > width +radius) loc.x = -radius;
			if (loc.y > height +radius) loc.y = -radius;
		}
		public void update() {
			nextStep-=(millis()-lastTime);
			Vector3D vel=dir.copy();
			vel.mult(speed);
			// Scaling then capping means a long direction moves exactly speed px, and a short one
			// moves less; with speed 5, dir (3,4) gives (3,4), dir (0.3,0.4) gives (1.5,2), and a
			// zero direction leaves the shot in place.
			vel.limit(speed);
			loc.add(vel);
			if (nextStep<=0) {	
				step++;
				nextStep=50;
				if (step>=14) {

					// Finds itself by identity to remove itself; Flock.run loops backwards, so
					// removing the current entry does not skip any unvisited one.
					for (int i = dmgObject.size()-1; i >= 0; i--) {
						//Detection for EVERY BULLET
						Object other = dmgObject.get(i);
						if (this == other) {
							// An explosion with reach 55 that lasts about 600 ms after its 300 ms
							// growth, placed at the shot's final position.
							bigSplash.add(new PsyExplode(loc, 55, 5, 600));
							dmgObject.remove(i);
							break;
						}  
					}
				}
			}

			lastTime=millis();
		}
		public void render() {
			fill(200);
			stroke(110, 60, 235);
			pushMatrix();
			translate(loc.x, loc.y);
			imageMode(CENTER);
			// Step keeps rising to 14 but the modulo loops the animation over sprites 21..30.
			image((PImage) spriteList.get(21+(step%10)),0,0); //sprite 21-30=psyfire location
			popMatrix();
			stroke(255);
		}
	}
	/**
	 * First psy stage: a charge that sits on the ship, damaging boids within 20 for 10 per frame,
	 * and after 9 steps of 50 ms (about 450 ms) swaps itself for a PsyFire.
	 */
	class PsyLoad extends DamageObject {
		int step=0;
		float nextStep=50;
		float lastTime;

		//gack's psy charge constructor 
		PsyLoad( Vector3D loc_, Vector3D dir_, float speed_, int type_, float damage_) {
			super(loc_, 20, type_, damage_);
			lastTime=millis();
		}
		public void run() {
			update();
			render();
			collision();
		}

		public void update() {
			// Shares gack.loc itself, so the charge moves with the ship.
			loc=gack.loc;
			nextStep-=(millis()-lastTime);

			if (nextStep<=0) {
				step++;
				nextStep=50;
				if (step>=9) {
					for (int i = dmgObject.size()-1; i >= 0; i--) {
						//Detection for EVERY BULLET
						Object other = dmgObject.get(i);
						if (this == other) {
							dmgObject.remove(i);
							// The new shot is added at the end of dmgObject, past the backward
							// loop in Flock.run, so it first runs on the next frame.
							dmgObject.add(new PsyFire(gack.loc, gack.vel, 2.5f, 2, 10.f));
							break;
						}  
					}
				}
			}

			lastTime=millis();
		}
		public void render() {
			fill(200);
			stroke(110, 60, 235);
			pushMatrix();
			translate(loc.x, loc.y);
			imageMode(CENTER);
			// Step is at most 9 here, because the charge is replaced on the frame it reaches 9, so
			// indices stay within psyload's 11..20.
			image((PImage) spriteList.get(11+step),0,0); //sprite 11-20=psyload location
			popMatrix();
			stroke(255);
		}
	}

	class Bullet extends DamageObject {
		float speed;
		Vector3D dir;

		/**
		 * Only called on the template starCrusher; each call adds an independent bullet.
		 */
		public void fire( Vector3D loc_, Vector3D dir_, float speed_,int type_,float damage_) {
			dmgObject.add(new Bullet(loc_ , dir_, speed_,type_,damage_));
		}

		//gack's bullet fire constructor 
		Bullet( Vector3D loc_, Vector3D dir_, float speed_, int type_, float damage_) {
			// Radius 4 is both the hit reach and the drawn size.
			super(loc_, 4, type_, damage_);
			speed=speed_*2;
			atkspeed=0.01f;
			dir=dir_.copy();
			// Stores the aim as target minus start, e.g. from (320,180) at (420,180) dir is
			// (100,0); update normalizes it, so speed 2 moves (4,0) per frame.
			dir.x=dir.x-loc.x;
			dir.y=dir.y-loc.y;
		}
		public void run() {
			update();
			borders();
			render();
			collision();
		}
		public void update() {
			Vector3D vel=dir.copy();
			// A target equal to the start gives a zero direction, which normalize leaves at zero,
			// so such a bullet does not move.
			vel.normalize();
			vel.mult(speed);
			loc.add(vel);
		}
		public void borders() {
			// Bullets are removed as soon as the centre leaves the screen, unlike the ship and
			// boids, which wrap.
			if (loc.x < 0 || loc.x > width || loc.y < 0 || loc.y > height) {
				for (int i = dmgObject.size()-1; i >= 0; i--) {
					//Detection for EVERY BULLET
					Object other = dmgObject.get(i);
					if (this == other) {
						dmgObject.remove(i);
						break;
					}  
				}
			}
		}
		public void render() {
			fill(200);
			stroke(110, 60, 235);
			pushMatrix();
			translate(loc.x, loc.y);
			ellipse(0, 0, radius, radius);
			popMatrix();
			stroke(255);
		}
	}
	class BigBullet extends Bullet {
		//gack's bullet fire constructor 
		public void fire( Vector3D loc_, Vector3D dir_, float speed_,int type_,float damage_) {
			dmgObject.add(new BigBullet(loc_ , dir_, speed_,type_,damage_));
		}

		BigBullet( Vector3D loc_, Vector3D dir_, float speed_, int type_, float damage_) {
			super(loc_, dir_, speed_, type_, damage_);
			// 60 ms reload, read through atkspeed(); HugeBullet raises it to 110.
			atkspeed=60;
			damage_+=2;
			// Radius becomes 14 after Bullet's 4; HugeBullet adds another 10 for 24.
			radius+=10;
		}
	}
	class HugeBullet extends BigBullet {
		//gack's bullet fire constructor 
		public void fire( Vector3D loc_, Vector3D dir_, float speed_,int type_,float damage_) {
			dmgObject.add(new HugeBullet(loc_ , dir_, speed_,type_,damage_));
		}

		HugeBullet( Vector3D loc_, Vector3D dir_, float speed_, int type_, float damage_) {
			super(loc_, dir_, speed_, type_, damage_);
			atkspeed=110;
			damage_+=2;
			radius+=10;
		}
	}
	
	class WindBlast extends DamageObject {
		float lastTime;
		float speed;
		float rotate_dir;
		Vector3D dir;

		//gack's wind blast constructor 
		WindBlast( Vector3D loc_, Vector3D dir_, float speed_, int type_, float damage_,float rotate_dir_) {
			// Reach is set to 20 here and then to 15 below.
			super(loc_, 20, type_, damage_);
			speed=speed_*2;
			dir=dir_.copy();
			lastTime = millis();
			rotate_dir=rotate_dir_;
			radius=15;
		}
		public void run() {
			update();
			render();
			borders();
			collision();
		}
		public void borders() {
			if (loc.x < 0 || loc.x > width || loc.y < 0 || loc.y > height) {
				for (int i = dmgObject.size()-1; i >= 0; i--) {
					//Detection for EVERY BULLET
					Object other = dmgObject.get(i);
					if (this == other) {
						dmgObject.remove(i);
						break;
					}  
				}
			}
		}
		/**
		 * With dir (2,2) and speed 5, vel (10,10) is capped to about (3.54,3.54), and dir (2,0)
		 * gives (5,0), so all eight blasts from callEffect travel at 5 px per frame.
		 */
		public void update() {
			Vector3D vel=dir.copy();
			vel.mult(speed);
			vel.limit(speed);
			loc.add(vel);
			lastTime=millis();
		}
		public void render() {
			fill(200);
			stroke(110, 60, 235);
			pushMatrix();
			translate(loc.x, loc.y);
			// rotate_dir turns the sprite to face the blast's direction of travel.
			rotate(rotate_dir);
			imageMode(CENTER);
			image((PImage) spriteList.get(33),0,0); //sprite 33= windblast
			popMatrix();
		}
	}
	//==============
	//==============EFFECT OBJECT
	//==============

	class EffectObject extends Entity {
		/**
		 * Milliseconds left; Flock.run removes the effect from effectObject or bigSplash when this
		 * is 0 or below, so a subclass overriding update must still lower it or end it some other
		 * way.
		 */
		public float runTime;
		float lastTime;
		//CONSTRUCTOR:

		EffectObject( Vector3D loc_, float radius_, int type_, float runTime_) {
			super(loc_, radius_, type_);
			runTime=runTime_;
			lastTime=millis();
		}

		public void run() {
			update();
			render();
		}

		public void update() {
			runTime=runTime-(millis()-lastTime);
			lastTime=millis();
		}
		public void render() {
		}

	}

	class GackExplode extends EffectObject {
		float init_time;

		/**
		 * Radius is how far the disc grows beyond the ship's radius, 3000 for the death explosion.
		 */
		GackExplode(Vector3D loc_, float radius_, int type_, float init_time_) {
			super(loc_, radius_, type_, init_time_);
			init_time=init_time_;
		}
		public void render() {
			stroke(125);
			pushMatrix();
			translate(loc.x, loc.y);
			// Goes from 0 to 1, so at half time the diameter is 6 + 3000 × 0.5 = 1506 and the grey
			// has darkened from 200 toward 40.
			float smallTime=1-(runTime/init_time);

			fill(40+(int) (160*(runTime/init_time)));
			ellipse(0, 0, gack.radius+radius*smallTime, gack.radius+radius*smallTime);
			popMatrix();
		}
	}

	class FreezingBoid extends EffectObject {
		/**
		 * The boid this ice is stuck to; its death ends the effect.
		 */
		Boid boid;
		float rotRand;
		//CONSTRUCTOR:
		FreezingBoid( Vector3D loc_, int radius_, int type_, float runTime_, Boid boid_) {
			super(loc_, radius_, type_, runTime_);
			rotRand=random(-40,40);
			boid=boid_;
		}

		public void update() {
			// Replaces the countdown: the ice never times out and ends only when its boid dies.
			if (boid==null || boid.life<=0) runTime=0;
		}

		public void render() {
			pushMatrix();
			translate(loc.x, loc.y);
			imageMode(CENTER);
			rotate(rotRand);
			image((PImage) spriteList.get(3),0,0); //sprite 3=frozenboid
			popMatrix();
		}
	}

	class SparklingBoid extends EffectObject {
		/**
		 * Dealt once to the boid when the time runs out, in the same frame Flock.run removes the
		 * effect; 10 is more than a boid's full 4.5 life.
		 */
		float damage;
		Boid boid;
		/**
		 * Milliseconds until the sprite gets a new random rotation; it resets to 40.
		 */
		float randTime;
		float rotRand;

		//CONSTRUCTOR:

		SparklingBoid( Vector3D loc_, int radius_, int type_, float runTime_, float damage_, Boid boid_) {
			super(loc_, radius_, type_, runTime_);
			damage=damage_;
			boid=boid_;
			randTime=40;
		}

		public void run() {
			update();
			render();
			collision();
		}

		public void update() {
			
			runTime=runTime-(millis()-lastTime);
			randTime=randTime-(millis()-lastTime);
			if (randTime<=0){
				rotRand=random(-40,40);
				randTime=40;
			}
			// Runs on the last frame only, because Flock.run removes the effect right after this
			// frame's run.
			if (runTime<=0){
				boid.life=boid.life-damage;
				gack.scorePoint+=gack.maxspeed;
			}
			lastTime=millis();
		}

		public void render() {
			pushMatrix();
			translate(loc.x, loc.y);
			imageMode(CENTER);
			rotate(rotRand);
			image((PImage) spriteList.get(1),0,0); //sprite 1=sparklingboid
			popMatrix();
		}
				/**
				 * Each frame, any boid within 10 px that has no effect yet becomes electrified
				 * too, so the charge spreads through a packed flock.
				 */
				public void collision() {    //chain the electrification to nearby boids
			for (int i = flock.boids.size()-1;i>=0;i--){
				Boid other = (Boid) flock.boids.get(i);

				float d=other.loc.distance(loc, other.loc);
				if ((d>=0) && (d<=radius) && other.stuckingEffect==null){
					other.elecChain();
				}

			}
		}

	}

	//Psyload -> Psyfire -> Psyexplode
	class PsyExplode extends EffectObject {
		/**
		 * Milliseconds of the growth phase; the explosion grows from scale 0 to 1 over 300 ms,
		 * then runTime starts counting down.
		 */
		float firstEffect;
		float duration;
		float randRot;
		float randTime;

		/**
		 * Shared by render and collision, so the damage reach grows with the drawing; collision
		 * runs first and uses the previous frame's scale.
		 */
		float scaleSize;
		//CONSTRUCTOR:
		PsyExplode( Vector3D loc_, float radius_, int type_, float runTime_) {
			super( loc_, radius_, type_, runTime_);
			firstEffect=300;
			runTime=runTime_;

			randRot=35;
			randRot=random(-40,40);
			scaleSize=0;
		}

		/**
		 * No update call: render does all the time keeping.
		 */
		public void run() {
			collision();
			render();
		}

		public void render() {

			pushMatrix();
			translate(loc.x, loc.y);
			imageMode(CENTER);
			//============
			randTime=randTime-(millis()-lastTime);
			// randTime starts at 0, so the first render already picks a new rotation; later
			// changes come every 40 ms.
			if (randTime<=0){
				randRot=35;
				randRot=random(-40,40);
				randTime=40;
			}

			if (firstEffect>0){
				firstEffect=firstEffect-(millis()-lastTime);
				// A frame that overshoots the end leaves scale slightly above 1, e.g. firstEffect
				// -16 gives about 1.053, and it stays there afterwards.
				scaleSize=1-(firstEffect/300);
				scale(scaleSize);
			}
			else{
				runTime=runTime-(millis()-lastTime);
			}

			rotate(randRot);
			image((PImage) spriteList.get(31),0,0); //sprite 31=explodepsy
			popMatrix();
			lastTime=millis();
		}
		/**
		 * Deals a fixed 10 per frame to each boid within radius × scaleSize, up to 55 once fully
		 * grown.
		 */
		public void collision() {    //BoID DEAL DAMAGE
			for (int i = flock.boids.size()-1; i >= 0; i--) {
				// All boids in the boid system
				Boid other = (Boid) flock.boids.get(i);

				float d=other.loc.distance(loc, other.loc);

				if ( (d>=0) && (d<=radius*scaleSize) ) {
					//DAMAGE DEAL HERE

					other.life=other.life-10;
					effectObject.add(new BulletImpact(new Vector3D(other.loc.x, other.loc.y), 4, 5, 100)); 
					gack.scorePoint+=gack.maxspeed/5;


				}

			}
		}

	}

	// Ice bullet EFFECT POP BOOOM BOOOM
	// NOTE : PROBABLY USELESS EFFECT
	class IceExplode extends EffectObject {
		/**
		 * Three phases: 200 ms growth (the only time boids are frozen), then 2500 ms held at full
		 * size, then a shrink while runTime falls from 400.
		 */
		float firstEffect;
		float duration;
		float randRot;


		float scaleSize;
		//CONSTRUCTOR:
		IceExplode( Vector3D loc_, float radius_, int type_, float runTime_) {
			super( loc_, radius_, type_, runTime_);
			firstEffect=200;
			duration=2500;
			runTime=runTime_;

			randRot=random(-40,40);
			scaleSize=0;
		}

		/**
		 * Drawing, timing and freezing all happen in render.
		 */
		public void run() {
			render();
		}

		public void render() {

			pushMatrix();
			translate(loc.x, loc.y);
			imageMode(CENTER);
			//============
			if (firstEffect>0){
				firstEffect=firstEffect-(millis()-lastTime);
				scaleSize=1-(firstEffect/200);
				scale(scaleSize);
				// Freezing happens only while the explosion is growing; the reach rises from 0 to
				// 90 × scaleSize.
				collision();
			}
			else if (duration>0){
				// No scale() call in this branch, so the image is drawn at full size while it is
				// held.
				duration=duration-(millis()-lastTime);
			}
			else{
				runTime=runTime-(millis()-lastTime);
				// runTime starts at 400 from the pickup, so the scale goes from 1 down to 0.
				scaleSize=runTime/400;
				scale(scaleSize);
			}


			rotate(randRot);
			image((PImage) spriteList.get(2),0,0); //sprite 2=explodeice


			popMatrix();
			lastTime=millis();
		}
		/**
		 * Freezing only marks boids as stuck; damage comes from other attacks.
		 */
		public void collision() {    //freeze boids caught in the explosion
			for (int i = flock.boids.size()-1; i >= 0; i--) {
				// All boids in the boid system
				Boid other = (Boid) flock.boids.get(i);

				float d=other.loc.distance(loc, other.loc);

				if ( (d>=0) && (d<=radius*scaleSize) ) {
					other.freeze();


				}

			}
		}

	}


	class ReactorParticule extends EffectObject {
		float init_time;
		Vector3D dir;
		//CONSTRUCTOR:
		ReactorParticule( Vector3D loc_, float radius_, int type_, float init_time_, Vector3D dir_) {
			super( loc_, radius_, type_, init_time_);
			dir=dir_.copy();
			// After normalizing, sub moves the particle one pixel opposite the key direction; a
			// zero direction stays zero and leaves it on the ship.
			dir.normalize();

			loc.sub(dir);
			init_time=init_time_;
		}

		/**
		 * Reads gack.vel every frame, so every live particle turns with the ship, not with its own
		 * direction.
		 */
		public void render() {
			//Update direction
			float angle = gack.vel.heading2D() + radians(90);
			pushMatrix();
			translate(loc.x, loc.y);
			// Goes from 0 to 1, widening the ellipse from 0 to radius while its height stays 4.
			float smallTime=1-(runTime/init_time);

			fill(50);
			stroke(125);
			rotate(angle);
			ellipse(0, 0, radius*smallTime, 4);
			popMatrix();
		}
	}
	class BulletImpact extends EffectObject {

		//CONSTRUCTOR:
		BulletImpact( Vector3D loc_, int radius_, int type_, float runTime_) {
			super( loc_, radius_, type_, runTime_);
		}

		/**
		 * A 4 px yellow dot at the hit point, shown for 100 ms.
		 */
		public void render() {
			fill(255, 255, 0);
			pushMatrix();
			translate(loc.x, loc.y);
			ellipse(0, 0, radius, radius);
			popMatrix();
		}
	}
	
	class BoidPop extends EffectObject {
		float init_r;
		float init_time;


		//CONSTRUCTOR:
		BoidPop( Vector3D loc_, int radius_, int type_, float runTime_) {
			super( loc_, radius_, type_, runTime_);
			init_r=radius;
			init_time=runTime;
		}
		public void update() {
			super.update();
			// Shrinks linearly to 0 as time runs out; 14 at the start gives 7 at half of the 3000
			// ms.
			radius=init_r*(runTime/init_time);
		}
		public void render() {
			fill(20);
			stroke(20);
			pushMatrix();
			translate(loc.x, loc.y);
			ellipse(0, 0, radius, radius);
			popMatrix();
		}
	}
	class BoidDie extends EffectObject {
		float init_time;


		//CONSTRUCTOR:
		BoidDie( Vector3D loc_, int radius_, int type_, float runTime_) {
			super( loc_, radius_, type_, runTime_);
			init_time=runTime;
		}
		public void render() {
			// Goes from 0 to 1, growing the disc from 2 to 2 + radius and moving its colour from
			// (125,0,0) to (200,200,0).
			float smallTime=1-(runTime/init_time);

			fill(125+75*smallTime, 200*smallTime, 0);
			pushMatrix();
			alpha(150+(int)(105*(runTime/init_time)));

			translate(loc.x, loc.y);
			ellipse(0, 0, 2+radius*smallTime, 2+radius*smallTime);
			popMatrix(); 
		}
	}

	//==============
	//==============ITEM OBJECT
	//==============

	class ItemObject extends Entity {
		Vector3D dir; 
		//buffType
		/*
		0=thunderball
		 1=explodeice
		 2=thornball
		 3=rocketbooster
		 4=psyload
		 5=windblast
		 */
		int randTmp;

		//==============
		// CONSTRUCTOR
		//==============

		ItemObject( Vector3D loc_, float radius_, int type_, Vector3D dir_) {
			super(loc_, radius_, type_);
			// One value 0..5 picks both the icon in render and the power in callEffect.
			randTmp=(int)random(0, 6);
			dir=dir_.copy();
			// Items drift at most 0.3 px per frame.
			dir.limit(0.3f);
		}

		public void run() {
			update();
			borders();
			collision();
			render();
		}

		public void update() {
			loc.add(dir);
		}

		public void borders() {
			// At an edge the item gets a new random direction pointing back inward; only one edge
			// is handled per frame because of the else-if chain.
			if (loc.x <= 0) dir=new Vector3D(random(0, 1), random(-1, 1)); 
			else if (loc.x >= width) dir=new Vector3D(random(-1, 0), random(-1, 1)); 
			else if (loc.y <=0) dir=new Vector3D(random(-1, 1), random(0, 1)); 
			else if (loc.y >= height) dir=new Vector3D(random(-1, 1), random(-1, 0)); 
			dir.limit(0.3f);
		}

		public void callEffect(){
			// A new shield replaces any current one, even a shield of the other type.
			if (randTmp==0) gack.dmgShield=new ThunderBall(gack.loc, 33, 3, 4, 2800);
			else if (randTmp==1) bigSplash.add(new IceExplode(gack.loc, 90, 5, 400)); 
			else if (randTmp==2) gack.dmgShield=new ThornShield(gack.loc, 33, 3, 4, 4000);
			else if (randTmp==3) gack.rocketLaunch();
			else if (randTmp==4) dmgObject.add(new PsyLoad (gack.loc, gack.vel, 0, 2, 10));
			else if (randTmp==5) {
				// Eight blasts at 45° steps, each sprite rotated to match its direction.
				dmgObject.add(new WindBlast (gack.loc, new Vector3D(2,2) , 2.5f, 2, 10,3*PI/4));
				dmgObject.add(new WindBlast (gack.loc, new Vector3D(-2,2) , 2.5f, 2, 10,5*PI/4));
				dmgObject.add(new WindBlast (gack.loc, new Vector3D(2,-2) , 2.5f, 2, 10,PI/4));
				dmgObject.add(new WindBlast (gack.loc, new Vector3D(-2,-2) , 2.5f, 2, 10,7*PI/4));
				dmgObject.add(new WindBlast (gack.loc, new Vector3D(2,0) , 2.5f, 2, 10,PI/2));
				dmgObject.add(new WindBlast (gack.loc, new Vector3D(0,2) , 2.5f, 2, 10,PI));
				dmgObject.add(new WindBlast (gack.loc, new Vector3D(0,-2) , 2.5f, 2, 10,0));
				dmgObject.add(new WindBlast (gack.loc, new Vector3D(-2,0) , 2.5f, 2, 10,3*PI/2));
				
				
			}
		}
		public void collision() {
			float d=loc.distance  (loc, gack.loc);
			// Pickup reach is the item's radius plus the ship's, 15 + 6 = 21 px, and a dead ship
			// cannot collect items.
			if ( (d>=0) && (d<=radius+gack.radius) && gack.life >0) {
				callEffect();
				// Removes itself by identity; Flock.run loops backwards, so this does not skip any
				// other item.
				for (int i = floatingItems.size()-1; i >= 0; i--) {
					Object oTmp = floatingItems.get(i);
					if (this == oTmp) { 
						floatingItems.remove(i);
						break;
					}
				}
			}
		}

		public void render() {
			fill(0);
			stroke(200);
			pushMatrix();
			translate(loc.x, loc.y);
			imageMode(CENTER);
			image((PImage) energySprite.get(randTmp),0,0); //energy sprite of the item type
			popMatrix();
		}
	}

	class Flock {


		/**
		 * Also read by every effect that tests boids and by Boid.flock, which gets this list
		 * passed in.
		 */
		public ArrayList boids; // An ArrayList for all the boids


		Flock() {
			boids = new ArrayList(); // Initialize the ArrayList
		}

		/**
		 * The per-frame driver; the order below is also the drawing order, so later groups are
		 * drawn over earlier ones.
		 */
		public void run() {
			//Update mouse here 
			if(mousePressed && gack.life > 0){
	     if (mouseButton==LEFT){
		       gack.piou(); 
	     }
	     else if (mouseButton==RIGHT){
		       // The right button raises the speed cap to 15 and it stays there until a space
		       // release or the end of a rocket boost sets it back to 3.
		       gack.maxspeed=15;
	     }
       
      }
			

			stroke(255);

			// Backward loops let an entry be removed at index i without disturbing the lower
			// indices still to be visited.
			for (int i = bigSplash.size()-1; i >= 0; i--) {
				EffectObject bTmp = (EffectObject) bigSplash.get(i);
				bTmp.run();
				if (bTmp.runTime <= 0) {
					bigSplash.remove(i);
				}
			}
			// Effect run
			for (int i = effectObject.size()-1; i >= 0; i--) {
				EffectObject bTmp = (EffectObject) effectObject.get(i);
				bTmp.run();
				if (bTmp.runTime <= 0) {
					effectObject.remove(i);
				}
			}
			// Damage effect (SHIELD)
			for (int i = dmgEffect.size()-1; i >= 0; i--) {
				DamageEffect bTmp = (DamageEffect) dmgEffect.get(i);
				bTmp.run();
				if (bTmp.runTime<=0) dmgEffect.remove(i);
			}
			// and Destroy effect	

			gack.run();

			for (int i = boids.size()-1; i >= 0; i--) {
				Boid b = (Boid) boids.get(i);  
				b.run(boids);  // Passing the entire list of boids to each boid individually
			//ENABLE BOID FOCUS
				if (gack.life>0) b.seek(gack.loc);
				// Contact uses only the ship's radius, 6; every non-stuck boid inside takes 1 life
				// from the ship per frame, so 42 such frames kill it.
				float d=b.loc.distance(b.loc, gack.loc);

				if ( (d>=0) && (d<=gack.radius) && b.stuck==false) {
		   	gack.takeDmg(1);
				}
				if (b.life <= 0) {
					// Scores the current top speed per kill, e.g. 3 points at normal speed and 15
					// with space held.
					effectObject.add(new BoidDie(b.loc, 14, 5, 400));
					//add random point to score
					gack.scorePoint+=gack.maxspeed;
					boids.remove(i);
				}
			}

			for (int i = dmgObject.size()-1; i >= 0; i--) {
				Entity bTmp = (Entity) dmgObject.get(i);
				bTmp.run();
			}

			for (int i = boidPop.size()-1; i >= 0; i--) {
				BoidPop bTmp = (BoidPop) boidPop.get(i);
				bTmp.run();
				if (bTmp.runTime <= 0) {
					// The new boid copies the marker's location and gets a fresh random top speed.
					addBoid(new Boid(bTmp.loc, random(1.5f,5.f),0.03f ));   
					boidPop.remove(i);
				}
			}

			for (int i = floatingItems.size()-1; i >= 0; i--) {
				ItemObject iTmp = (ItemObject) floatingItems.get(i);
				iTmp.run();
			}

			// Adds at most one item per frame, keeping 3 on screen.
			if (floatingItems.size()<3) floatingItems.add(new ItemObject(new Vector3D(random(0, width), random(0, height)), 15, 5, new Vector3D(-1, 1)));

			// Pending markers count toward the total, so the population returns to 50 without
			// going over, one new marker per frame.
			if (boids.size()+boidPop.size() < 50) {
				boidPop.add(new BoidPop(new Vector3D(random(0, width), random(0, height)), 14, 6, 3000));
			}
		}

		public void addBoid(Boid b) {
			boids.add(b); 
		}
	}

	//==============
	//==============BOIDS
	//==============

	class Boid extends Entity {
		Vector3D vel;
		Vector3D acc;
		float maxforce;    // Maximum steering force
		float maxspeed;    // Maximum speed
		/**
		 * Set by freeze or elecChain; a stuck boid stops moving and no longer hurts the ship, and
		 * no method here sets it back to false.
		 */
		boolean stuck;
		/**
		 * The first effect stuck to this boid; while it is set, freeze and elecChain do not add
		 * another.
		 */
		EffectObject stuckingEffect;
		float lastTime;

		Boid(Vector3D loc_, float maxspeed_, float maxforce_) {
			super(loc_, 2.0f, 1);
			// 4.5 life: five 1-damage bullet frames, or a single 10-damage hit, kill a fresh boid.
			life=1.125f*4;
			acc = new Vector3D(0, 0);
			vel = new Vector3D(random(-1, 1), random(-1, 1));
			maxspeed = maxspeed_;
			maxforce = maxforce_;
			stuck=false;
			stuckingEffect=null;
			lastTime=millis();
		}

		/**
		 * Flocking forces still build up each frame, but a stuck boid skips update and keeps its
		 * place.
		 */
		public void run(ArrayList _boids) {
			flock(_boids);
			if (!stuck) update();
			borders();
			render();
			lastTime=millis();
		}
		/**
		 * The boid stops at once; the effect, if added, kills it after 1200 ms and spreads the
		 * charge to nearby boids.
		 */
		public void elecChain(){
			stuck=true;
			if (stuckingEffect==null){
				stuckingEffect=new SparklingBoid(loc, 10, 6, 1200, 10, this);
				effectObject.add(stuckingEffect);
			}
		}
		public void freeze(){
			stuck=true;
			if (stuckingEffect==null){
				// A runTime of 1 does not matter, since FreezingBoid never counts down and ends
				// only when the boid dies.
				stuckingEffect=new FreezingBoid(loc, 6, 6, 1, this);
				effectObject.add(stuckingEffect);
			}
		}
		public void electrify(){
			elecChain();
		}

		public void flock(ArrayList _boids) {
			Vector3D separation = separate(_boids);   // Separation
			Vector3D alignment = align(_boids);      // Alignment
			Vector3D cohesion = cohesion(_boids);   // Cohesion
			// Arbitrarily weight these forces
			separation.mult(2.0f);
			alignment.mult(1.f);
			cohesion.mult(1.f);
			// Add the force vectors to acceleration
			acc.add(separation);
			acc.add(alignment);
			acc.add(cohesion);

		}

		/**
		 * acc holds the sum of the flocking forces and seek's pull, and is cleared once applied.
		 */
		public void update() {
			// Update velocity
			vel.add(acc);
			// Limit speed
			vel.limit(maxspeed);
			loc.add(vel);
			// Reset accelertion to 0 each cycle
			acc.setXYZ(0.f, 0.f, 0.f);
		}
		public void seek(Vector3D target) {
			acc.add(steer(target, false));
		}

		public void arrive(Vector3D target) {
			acc.add(steer(target, true));
		}
		/**
		 * Desired is the direction to the target at full speed (slowed inside 100 px when slowdown
		 * is set); steering is desired minus current velocity, capped at maxforce. Example: at
		 * (0,0) with vel 0 and maxspeed 2, target (30,40) gives desired (1.2,1.6), capped to
		 * (0.018,0.024).
		 */
		public Vector3D steer(Vector3D target, boolean slowdown) {
			Vector3D steer;  // The steering vector
			// The two-argument sub builds a new vector and leaves target unchanged.
			Vector3D desired = target.sub(target, loc);  // A vector pointing from the location to the target
			float d = desired.magnitude(); // Distance from the target is the magnitude of
			// the vector pointing from location to target
			// If the distance is greater than 0, calc steering (otherwise return zero vector)
			if (d > 0) {
				desired.normalize();
				// Two options for desired vector magnitude
				// (1 -- based on distance, 2 -- maxspeed)
				if (slowdown && d < 100.f) desired.mult(maxspeed*(d/100)); // This damping is somewhat arbitrary
				else desired.mult(maxspeed);
				// Steering = Desired minus Velocity
				steer = target.sub(desired, vel);  
				steer.limit(maxforce);  // Limit to maximum steering force
			} 
			else {
				steer = new Vector3D(0, 0);
			}
			return steer;
		}

		public void render() {
			float angle = vel.heading2D() + radians(90);
			// Begin matrix transformations
			fill(140, 240, 180);
			stroke(255);
			pushMatrix();
			translate(loc.x, loc.y);
			rotate(angle);
			// The triangle's tip is at negative y, which is why render adds 90° to the heading.
			beginShape(TRIANGLES);
			vertex(0, -radius*2);
			vertex(-radius, radius*2);
			vertex(radius, radius*2);
			endShape();
			// End matrix transformations
			popMatrix();
		}

		public void borders() {
			if (loc.x < -radius) loc.x = width+radius;
			if (loc.y < -radius) loc.y = height+radius;
			if (loc.x > width +radius) loc.x = -radius;
			if (loc.y > height +radius) loc.y = -radius;
		}
		public Vector3D separate (ArrayList _boids) {
			// Only neighbours closer than 25 px push; d > 0 leaves out the boid itself and any
			// boid at exactly the same spot.
			float desiredseparation = 25.0f;
			Vector3D steer = new Vector3D(0, 0, 0);
			int count = 0;
			// For every boid in the system, check if it's too close
			for (int i = 0 ; i < _boids.size(); i++) {
				Boid other = (Boid) _boids.get(i);
				float d = loc.distance(loc, other.loc);
				// If the distance is greater than 0 and less than an arbitrary amount (0 when you are yourself)
				if ((d > 0) && (d < desiredseparation)) {
					// Calculate vector pointing away from neighbor
					Vector3D diff = loc.sub(loc, other.loc);
					diff.normalize();
					// Dividing the unit vector by d again makes near neighbours push harder, e.g.
					// 1/5 at 5 px against 1/20 at 20 px.
					diff.div(d);        // Weight by distance
					steer.add(diff);
					count++;            // Keep track of how many
				}
			}
			// Average -- divide by how many
			if (count > 0) {
				steer.div(count);
			}

			return steer;
		}
		/**
		 * Returns the mean velocity of neighbours within 50 px capped at maxforce, or a zero
		 * vector when there are none.
		 */
		public Vector3D align (ArrayList _boids) {
			float neighbordist = 50.0f;
			Vector3D sum = new Vector3D(0f, 0f, 0f);
			int count = 0;
			for (int i = 0 ; i < _boids.size(); i++) {
				Boid other = (Boid) _boids.get(i);
				float d = loc.distance(loc, other.loc);
				if ((d > 0) && (d < neighbordist)) {
					sum.add(other.vel);
					count++;
				}
			}
			if (count > 0) {
				sum.div(count);
				sum.limit(maxforce);
			}
			return sum;
		} 

		/**
		 * Steers toward the mean position of neighbours within 50 px; with none it returns the
		 * zero vector, adding no force.
		 */
		public Vector3D cohesion (ArrayList _boids) {
			float neighbordist = 50.0f;
			Vector3D sum = new Vector3D(0f, 0f, 0f);   // Start with empty vector to accumulate all locations 
			int count = 0;
			for (int i = 0 ; i < _boids.size(); i++) {
				Boid other = (Boid) _boids.get(i);
				float d = loc.distance(loc, other.loc);
				if ((d > 0) && (d < neighbordist)) {
					sum.add(other.loc); // Add location
					count++;
				}
			}
			if (count > 0) {
				sum.div(count);
				return steer(sum, false);  // Steer towards the location
			}
			return sum;
		} 
	}


	//=====================VECTOR 2D CLASS========================
	//===============REPLACED USING REFERENCE VARIABLES===========
	// =========DESCRIPTION==============
	// USE CLASS FROM PROCESSING
	// ALL THE RELATED METHODS WITHIN IT
	//=====================================

	static class Vector3D {
		/**
		 * Methods with one argument or none change this vector; the two-argument forms return a
		 * new one and do not read this.
		 */
		float x;
		float y;
		float z;

		//==================
		//CONSTRUCTOR
		//==================

		Vector3D(float x_, float y_, float z_) {
			x=x_;
			y=y_;
			z=z_;
		}
		Vector3D(float x_, float y_) {
			x=x_;
			y=y_;
			z=0;
		}
		Vector3D() {
			x=0;
			y=0;
			z=0;
		}

		//==================
		//TRANSFER METHOD
		//==================

		public void setX(float x_) {
			x=x_;
		}
		public void setY(float y_) {
			y=y_;
		}
		public void setZ(float z_) {
			z=z_;
		}
		public void setXY(float x_, float y_) {
			x=x_;
			y=y_;
		}
		public void setXYZ(float x_, float y_, float z_) {
			x=x_;
			y=y_;
			z=z_;
		}
		public void setXYZ(Vector3D v) {
			x=v.x;
			y=v.y;
			z=v.z;
		}
		//==================
		//OPERATION METHODS
		//==================
				public float magnitude() {
			return (float) Math.sqrt(x*x + y*y + z*z);
		}
		/**
		 * The copy is what keeps entities from sharing location vectors; plain assignment, as in
		 * PsyLoad and FireRocket, shares them.
		 */
		public Vector3D copy() {
			return new Vector3D(x, y, z);
		}
		public Vector3D copy(Vector3D v) {
			return new Vector3D(v.x, v.y, v.z);
		}


		public void add(Vector3D v) {
			x+=v.x;
			y+=v.y;
			z+=v.z;
		}
		public void sub(Vector3D v) {
			x-=v.x;
			y-=v.y;
			z-=v.z;
		}
		public void mult(float n) {
			x*=n;
			y*=n;
			z*=n;
		}
		public void div(float n) {
			x/=n;
			y/=n;
			z/=n;
		}

		public void normalize() {
			float m=magnitude();
			// A zero vector is left as it is rather than divided by zero.
			if (m > 0) {
				div(m);
			}
		}
		/**
		 * Only shrinks: e.g. (6,8) with max 5 becomes (3,4), and a vector already under max is
		 * left alone.
		 */
		public void limit(float max) {
			if (magnitude() > max) {
				normalize();
				mult(max);
			}
		}
		public float heading2D() {
			// Equal to atan2(y, x), the angle in screen coordinates; (0,1), pointing down the
			// screen, gives π/2.
			return -1*(float) Math.atan2(-y, x);
		}

		//===============================
		//PERMANENT OPERATION METHOD
		//===============================
		public Vector3D add (Vector3D v1, Vector3D v2) {
			return new Vector3D(v1.x + v2.x, v1.y + v2.y, v1.z + v2.z);
		}
		public Vector3D sub(Vector3D v1, Vector3D v2) {
			return new Vector3D(v1.x - v2.x, v1.y - v2.y, v1.z - v2.z);
		}
		public Vector3D div(Vector3D v1, float n) {
			return new Vector3D(v1.x / n, v1.y / n, v1.z / n);
		}
		public Vector3D mult(Vector3D v1, float n) {
			return new Vector3D(v1.x * n, v1.y * n, v1.z * n);
		} 
		/**
		 * Uses only the arguments, so b.loc.distance(b.loc, gack.loc) is just the distance between
		 * the two points.
		 */
		public float distance (Vector3D v1, Vector3D v2) {
			float dx = v1.x - v2.x;
			float dy = v1.y - v2.y;
			float dz = v1.z - v2.z;
			return (float) Math.sqrt(dx*dx + dy*dy + dz*dz);
		}
	}

	/**
	 * Starts the sketch by class name, with white filling any window area outside the 640 by 360
	 * canvas.
	 */
	public static void main(String args[]) {
		PApplet.main(new String[] { 
			"--bgcolor=#FFFFFF", "Galaxy" 
		}
		);
	}
}
