/*
 * Fills in facial landmark coordinates by cubic spline interpolation through a few anchor points.
 * Anchors arrive through SetNutPoint, which scatters a short list into the 81-slot arrays via
 * Nutpoint, or through SetFacialPoint, which copies a whole list. Both then call
 * AlignFeaturePoint. It runs the index-table form of NaturalSpline2 once per facial curve on
 * FDP81X and again on FDP81Y, overwriting the in-between slots in place, and finally copies 31
 * selected slots into FDP31X/FDP31Y. The other NaturalSpline2 overload instead samples a curve
 * through interleaved x,y knots into a separate drawing buffer.
 */
package com.quavato.faceanalysis;

/**
 * The tables come in triples per curve: an FN list of knot slots, an F list of slots to write, and
 * a W list of spline parameters with the same length as its F list.
 */
public class Spline {
	/**
	 *制御点インデックス
	 **/	
	private int[] FNLeyebrUp={0,			//１．左眉上制御点
			1,//2
			3,//4
			4//5
			};
	/**
	 * Starts at slot 4 and ends at slot 0, the two ends of FNLeyebrUp, so the upper and lower brow
	 * curves meet at shared knots; the other up/down pairs share their end slots the same way.
	 */
	private int[] FNLeyebrDown={4,		//２．左眉下制御点
			6,//7
			0//1
			};
	private int[] FNReyebrUp={8,		//1.右眉上制御点
			9,//10
			11,//12
			12//13							
			};
	private int[] FNReyebrDown={12,//13		//2.右眉下制御点
			14,//15
			8//9							
			};
	private int[] FNLeyeUp={16,//17		//1.左眼上制御点
			18,//19
			20//21							
			};
	private int[] FNLeyeDown={20,//21	//2.左眼下制御点
			22,//23
			16//17							
			};
	private int[] FNReyeUp={24,//25		//1.右眼上制御点
			26,//27
			28//29							
			};
	private int[] FNReyeDown={28,//29	//2.右眼下制御点
			30,//31
			24//25							
			};
	private int[] FNNoseSide={32,//33	//鼻サイド制御点
			34,//35
			36,//37
			38//39
			};
	private int[] FNMouthUp={39,	//左唇端
			41,//42
			42,//43
			43,//44
			45//46
			};

	private int[] FNMouthMid1={39,//上唇アーチ
			48,//49
			45//46
			};


	private int[] FNMouthMid2={45,//下唇アーチ
			53,//54
			39//40
			};		
	private int[] FNMouthDown={39,//左1/3O部分
			58,//59
			45//46
			};
	private int[] FNFaceLine={61,//62		//輪郭線制御点
			64,//65
			68,//69
			72,//73
			75//76
			};

	/**
	 *識別点インデックス
	 **/	 
	private int[] FLeyebrUp={0,	//1
			1,//2
			2,//3
			3,//4
			4//5
			};
	/**
	 * Knot slots 4 and 6 appear here too, at integer weights that land exactly on their own knot,
	 * so they get their own value back; only slots 5 and 7 receive new, interpolated values.
	 */
	private int[] FLeyebrDown={4,	//5
			5,//6
			6,//7
			7,//8
			0//1
			};
	private int[] FReyebrUp={8,	//9
			9,//10
			10,//11
			11,//12
			12//13				  			
			};
	private int[] FReyebrDown={12,//13
			13,//14
			14,//15
			15,//16
			8//9							
			};
	private int[] FLeyeUp={16,//17
			17,//18
			18,//19
			19,//20
			20//21							
			};
	private int[] FLeyeDown={20,//21
			21,//22
			22,//23
			23,//24
			16//17							
			};
	private int[] FReyeUp={24,//25
			25,//26
			26,//27
			27,//28
			28//29							
			};
	private int[] FReyeDown={28,//29
			29,//30
			30,//31
			31,//32
			24//25							
			};
	/**
	 * Same slots as FNNoseSide with weights 0, 1 and 2, so the nose call only rewrites its knots
	 * with their own values.
	 */
	private int[] FNoseSide={32,//33
			34,//35
			36,//37
			38//39
			};
	private int[] FMouthUp={39,//40
			40,//41
			41,//42
			42,//43
			43,//44
			44,//45
			45//46
			};
	/**
	 * Slots run from 50 down to 46 so that the list follows the curve from 39 to 45; slot 48 sits
	 * at weight 1.0, exactly on the middle knot.
	 */
	private int[] FMouthMid1={39,//上唇アーチ
			50,//51
			49,//50
			48,//49
			47,//48
			46,//47
			45//46
			};
	private int[] FMouthMid2={45,//下唇アーチ
			55,//56
			54,//55
			53,//54
			52,//53
			51,//52
			39//40
			};		
	private int[] FMouthDown={39,//左1/3部分
			60,//61
			59,//60
			58,//59
			57,//58
			56,//57
			45//46
			};
	private int[] FFaceLine={61,//62
			62,//63
			63,//64
			64,//65
			65,//66
			66,//67
			67,//68
			68,//69
			69,//70
			70,//71
			71,//72
			72,//73
			73,//74
			74,//75
			75//76
			};

	/**
	 *重み負荷
	 **/	  
	private float[] WLeyebrUp={0.0f,1.0f,1.5f,2.0f,3.0f};
	/**
	 * The integer part of a weight picks the spline segment and the fraction picks the position
	 * inside it. With FLeyebrDown and knots 4, 6 and 0, weight 0.5 puts slot 5 halfway between
	 * knots 4 and 6, and 1.5 puts slot 7 halfway between 6 and 0. The last weight, 2.0, equals the
	 * segment count and is never read.
	 */
	private float[] WLeyebrDown={0.0f,0.5f,1.0f,1.5f,2.0f};
	private float[] WReyebrUp={0.0f,1.0f,1.5f,2.0f,3.0f};
	private float[] WReyebrDown={0.0f,0.5f,1.0f,1.5f,2.0f};
	private float[] WLeyeUp={0.0f,0.5f,1.0f,1.5f,2.0f};
	private float[] WLeyeDown={0.0f,0.5f,1.0f,1.5f,2.0f};
	private float[] WReyeUp={0.0f,0.5f,1.0f,1.5f,2.0f};
	private float[] WReyeDown={0.0f,0.5f,1.0f,1.5f,2.0f};
	private float[] WNoseSide={0.0f,1.0f,2.0f,3.0f};
	private float[] WMouthUp={0.0f,0.5f,1.0f,2.0f,3.0f,3.5f,4.0f};
	private float[] WMouthMid1={0.0f,0.33f,0.66f,1.0f,1.33f,1.66f,2.0f};
	private float[] WMouthMid2={0.0f,0.33f,0.66f,1.0f,1.33f,1.66f,2.0f};		
	private float[] WMouthDown={0.0f,0.33f,0.66f,1.0f,1.33f,1.66f,2.0f};		
	/**
	 * 15 parameters spread over the 4 segments of the five face-line knots, in thirds for the
	 * outer segments and quarters for the inner ones.
	 */
	private float[] WFaceLine={0.0f,0.33f,0.66f,1.0f,1.25f,1.5f,1.75f,2.0f,2.25f,2.5f,2.75f,3.0f,3.33f,3.66f,4.0f};

	/**
	 *識別点座標
	 **/		
	public float[] FDP81X=new float[81];
	/**
	 * The index tables reach slot 75 at most, so the upper slots of these arrays are only filled
	 * if SetFacialPoint is given that many values.
	 */
	public float[] FDP81Y=new float[81];
	public float[] FDP31X=new float[31];
	/**
	 * Filled only at the end of AlignFeaturePoint, from the first 31 Nutpoint entries.
	 */
	public float[] FDP31Y=new float[31];
	/**
	 * Maps input position k to an FDP81 slot: SetNutPoint reads all 36 entries, while
	 * FDP31X/FDP31Y take only the first 31.
	 */
	public int[] Nutpoint=	{0,			//１．左眉上１
			1,//2
			3,//4
			4,//5
			6,//7
			8,//9
			9,//10
			11,//12
			12,//13
			14,//15
			16,//17	//10.左眼上３
			18,//19
			20,//21
			22,//23
			24,//25
			26,//27
			28,//29
			30,//31
			32,//33
			34,//35
			36,//37	//20.鼻サイド４
			38,//39
			35,//36
			39,//40
			41,//42
			42,//43
			43,//44
			45,//46
			48,//49
			53,//54
			58,//59
			61,//62
			64,//65
			68,//69
			72,//73
			75//76
			};		
	public Spline(){
		;
	}	
	/**
	 *画像上に表示するポイントを設定する
	 **/		
	void SetNutPoint(float[] m_NPoint_X,float[] m_NPoint_Y){
		// Both input arrays need at least 36 values. Slots not listed in Nutpoint keep whatever
		// they held until the spline pass overwrites them.
		for(int k=0;k<Nutpoint.length;k++){
			FDP81X[Nutpoint[k]]=m_NPoint_X[k];
			FDP81Y[Nutpoint[k]]=m_NPoint_Y[k];
		}
		// Must run after the anchors are stored, because each spline call reads its knots from
		// FDP81X/FDP81Y.
		AlignFeaturePoint();
	}

	/**
	 * Copies as many slots as m_FPoint_X holds, so m_FPoint_Y must be at least as long and neither
	 * may exceed 81.
	 */
	void SetFacialPoint(float[] m_FPoint_X,float[] m_FPoint_Y){
		for(int k=0;k<m_FPoint_X.length;k++){
			FDP81X[k]=m_FPoint_X[k];
			FDP81Y[k]=m_FPoint_Y[k];
		}
		AlignFeaturePoint();
	}	
	/**
	 * Each call reads its knots from the current array and writes its targets back into the same
	 * array. Because every knot slot written by these tables gets its own value again, later calls
	 * still read unchanged knots. The last argument is passed as the spline's middle diagonal: 2.7
	 * for upper eyes and lower lip, 5 for the nose, 4 for the face line, 3 elsewhere.
	 */
	void AlignFeaturePoint(){
		NaturalSpline2(FNLeyebrUp,FLeyebrUp,FDP81X,WLeyebrUp,3.0f);
		NaturalSpline2(FNLeyebrDown,FLeyebrDown,FDP81X,WLeyebrDown,3.0f);
		NaturalSpline2(FNReyebrUp,FReyebrUp,FDP81X,WReyebrUp,3.0f);
		NaturalSpline2(FNReyebrDown,FReyebrDown,FDP81X,WReyebrDown,3.0f);		
		NaturalSpline2(FNLeyeUp,FLeyeUp,FDP81X,WLeyeUp,2.7f);
		NaturalSpline2(FNLeyeDown,FLeyeDown,FDP81X,WLeyeDown,3.0f);
		NaturalSpline2(FNReyeUp,FReyeUp,FDP81X,WReyeUp,2.7f);
		NaturalSpline2(FNReyeDown,FReyeDown,FDP81X,WReyeDown,3.0f);
		NaturalSpline2(FNNoseSide,FNoseSide,FDP81X,WNoseSide,5.0f);
		NaturalSpline2(FNMouthUp,FMouthUp,FDP81X,WMouthUp,3.0f);
		NaturalSpline2(FNMouthMid1,FMouthMid1,FDP81X,WMouthMid1,3.0f);
		NaturalSpline2(FNMouthMid2,FMouthMid2,FDP81X,WMouthMid2,3.0f);
		NaturalSpline2(FNMouthDown,FMouthDown,FDP81X,WMouthDown,2.7f);
		NaturalSpline2(FNFaceLine,FFaceLine,FDP81X,WFaceLine,4.0f);
		
		// The same tables run again on the Y array, so x and y are interpolated independently with
		// identical parameters.
		NaturalSpline2(FNLeyebrUp,FLeyebrUp,FDP81Y,WLeyebrUp,3.0f);
		NaturalSpline2(FNLeyebrDown,FLeyebrDown,FDP81Y,WLeyebrDown,3.0f);
		NaturalSpline2(FNReyebrUp,FReyebrUp,FDP81Y,WReyebrUp,3.0f);
		NaturalSpline2(FNReyebrDown,FReyebrDown,FDP81Y,WReyebrDown,3.0f);			
		NaturalSpline2(FNLeyeUp,FLeyeUp,FDP81Y,WLeyeUp,2.7f);
		NaturalSpline2(FNLeyeDown,FLeyeDown,FDP81Y,WLeyeDown,3.0f);
		NaturalSpline2(FNReyeUp,FReyeUp,FDP81Y,WReyeUp,2.7f);
		NaturalSpline2(FNReyeDown,FReyeDown,FDP81Y,WReyeDown,3.0f);
		NaturalSpline2(FNNoseSide,FNoseSide,FDP81Y,WNoseSide,5.0f);
		NaturalSpline2(FNMouthUp,FMouthUp,FDP81Y,WMouthUp,3.0f);
		NaturalSpline2(FNMouthMid1,FMouthMid1,FDP81Y,WMouthMid1,3.0f);
		NaturalSpline2(FNMouthMid2,FMouthMid2,FDP81Y,WMouthMid2,3.0f);
		NaturalSpline2(FNMouthDown,FMouthDown,FDP81Y,WMouthDown,2.7f);
		NaturalSpline2(FNFaceLine,FFaceLine,FDP81Y,WFaceLine,4.0f);			
		// Uses only the first 31 Nutpoint entries, so the face-line anchors are not copied.
		for(int k=0;k<FDP31X.length;k++){
			FDP31X[k]=FDP81X[Nutpoint[k]];
			FDP31Y[k]=FDP81Y[Nutpoint[k]];
		}
	}
	/**
	 *ヌート点を基点にスプライン計算をして点を出す :mpoint->Nutpoint点,mpoint_index->線を引きたい点番号,mpoint_weight->mpoint_indexに対応した重み
	 **/	
	public void NaturalSpline2(int[] mnut_index,int[] mpoint_index,float[] mpoint,float[] mpoint_weight,float tension) {
		    // count knots give n = count - 1 segments; at least two knots are needed, or p[1] is
		    // read out of range.
		    int count=mnut_index.length;
	        int n = count - 1;
	        float p[]=new float[count];
	        float gamma[]=new float[count];
	        float delta[]=new float[count];
	        float D[]=new float[count];
	        int i;
	        for(i=0;i<count;i++) p[i]=mpoint[mnut_index[i]];
	        /* We solve the equation [2 1 ] [D[0]]   [3(x[1] - x[0])  ]
	                                [1 4 1 ] [D[1]]   [3(x[2] - x[0])  ]
	                                  ..................
	                                [1 4 1] [D[n-1]]=[3(x[n] - x[n-2])]      
	                                [1 2] [D[n]]     [3(x[n] - x[n-1])]
	                      by using row operations to convert the matrix to upper triangular
	                      and then back sustitution.  The D[i] are the derivatives at the knots. */
	        gamma[0] = 0.5f;
	        // The interior diagonal is tension rather than the 4 of the system above. With tension
	        // 3: gamma[1] = 1 / (3 - 0.5) = 0.4, and with three knots gamma[2] = 1 / (2 - 0.4) =
	        // 0.625.
	        for (i = 1; i < n; i++) gamma[i] = 1.0f / (tension - gamma[i -1]);
	        	gamma[n] = 1.0f / (2.0f - gamma[n-1]);
	        	// Forward elimination scales each right-hand side by gamma, leaving an
	        	// upper-triangular system with unit diagonal.
	        	delta[0] = 3.0f * (p[1] - p[0]) * gamma[0];
	        for (i = 1; i < n; i++)
	            delta[i] = (3.0f * (p[i+1] - p[i-1]) - delta[i-1]) * gamma[i];
	        	delta[n] = (3.0f * (p[n] - p[n-1]) - delta[n-1]) * gamma[n];
	        	// Back substitution from the last knot yields the slope D[i] at every knot.
	        	D[n] = delta[n];
	        for (i = n - 1; i >= 0; i--)
	            D[i] = delta[i] - gamma[i] * D[i + 1];
	        /* now compute the coefficients of the cubics */

	        float o_d[] = new float[n];
	        float o_c[] = new float[n];
	        float o_Dt[] = new float[n];
	        float o_a[] = new float[n];
        // Segment i is a + Dt*t + c*t^2 + d*t^3 for t in [0,1]; it equals p[i] at t = 0 and p[i+1]
        // at t = 1, with slopes D[i] and D[i+1], so neighbouring segments join smoothly.
        for (i = 0; i < n; i++) {
            o_d[i] = 2.0f * (p[i] - p[i+1]) + D[i] + D[i+1];
            o_c[i] = 3.0f * (p[i+1] - p[i]) - 2.0f * D[i] - D[i+1];
            o_Dt[i] = D[i];
            o_a[i] = p[i];
	     }
	     int mindex=0;
	     // Skips the last target, whose weight equals n and would index past the n segments.
	     // Example: weight 1.5 gives mindex 1 and t = 0.5 on the second segment.
	     for(i=0;i<mpoint_index.length-1;i++){
       		float weight=mpoint_weight[i];
        		mindex=(int)weight;
        		weight-=mindex;
        		// Horner evaluation of the cubic for segment mindex at fraction weight.
        		mpoint[mpoint_index[i]]=((o_d[mindex]*weight+o_c[mindex])*weight+o_Dt[mindex])*weight+o_a[mindex];
	     }	 
	}
	/**
	 *ヌート点を基点にスプライン計算をして点を出す:mpoint->Nutpoint点,mdrawpoint->描きたい点群
	 **/	
	public void NaturalSpline2(float[] mpoint,float[] mdrawpoint,int count,float tension,int interval) {
		    // mpoint holds count interleaved x,y knots. Each of the count - 1 segments yields
		    // interval samples, so mdrawpoint needs 2*(count-1)*interval values, and the final
		    // knot itself is never emitted.
		    int n = count - 1;
	        float p[]=new float[count];
	        float gamma[]=new float[count];
	        float delta[]=new float[count];
	        float D[]=new float[count];
	        int i;
	        // x values sit at even positions of mpoint.
	        for(i=0;i<count;i++) p[i]=mpoint[i*2+0];
	        /* We solve the equation [2 1 ] [D[0]]   [3(x[1] - x[0])  ]
	                                [1 4 1 ] [D[1]]   [3(x[2] - x[0])  ]
	                                  ..................
	                                [1 4 1] [D[n-1]]=[3(x[n] - x[n-2])]      
	                                [1 2] [D[n]]     [3(x[n] - x[n-1])]
	                      by using row operations to convert the matrix to upper triangular
	                      and then back sustitution.  The D[i] are the derivatives at the knots. */
	        gamma[0] = 0.5f;
	        for (i = 1; i < n; i++) gamma[i] = 1.0f / (tension - gamma[i -1]);
	        	gamma[n] = 1.0f / (2.0f - gamma[n-1]);
	        	delta[0] = 3.0f * (p[1] - p[0]) * gamma[0];
	        for (i = 1; i < n; i++)
	            delta[i] = (3.0f * (p[i+1] - p[i-1]) - delta[i-1]) * gamma[i];
	        	delta[n] = (3.0f * (p[n] - p[n-1]) - delta[n-1]) * gamma[n];
	        	D[n] = delta[n];
	        for (i = n - 1; i >= 0; i--)
	            D[i] = delta[i] - gamma[i] * D[i + 1];
	        /* now compute the coefficients of the cubics */
	        float o_d;
	        float o_c;
	        float o_Dt;
	        float o_a;
        // Coefficients are computed per segment and used immediately, so scalars suffice here,
        // unlike the arrays in the other overload.
        for (i = 0; i < count-1; i++) {
            o_d = 2.0f * (p[i] - p[i+1]) + D[i] + D[i+1];
            o_c = 3.0f * (p[i+1] - p[i]) - 2.0f * D[i] - D[i+1];
            o_Dt = D[i];
            o_a = p[i];
	        // With interval 4, weight takes 0, 0.25, 0.5 and 0.75, and segment 1 fills samples 4
	        // to 7, stored at even positions 8 to 14.
	        for(float k=0;k<interval;k++){
        		float weight=k/interval;
        		float mvalue=((o_d*weight+o_c)*weight+o_Dt)*weight+o_a;
        		mdrawpoint[((int)(k+i*interval))*2+0]=mvalue;
        	}	 
	    }	 
	        
        // The y pass reuses p, gamma, delta and D; every element is reassigned before it is read,
        // so no x values carry over.
        for(i=0;i<count;i++) p[i]=mpoint[i*2+1];
        /* We solve the equation [2 1 ] [D[0]]   [3(x[1] - x[0])  ]
                                [1 4 1 ] [D[1]]   [3(x[2] - x[0])  ]
                                  ..................
                                [1 4 1] [D[n-1]]=[3(x[n] - x[n-2])]      
                                [1 2] [D[n]]     [3(x[n] - x[n-1])]
                      by using row operations to convert the matrix to upper triangular
                      and then back sustitution.  The D[i] are the derivatives at the knots. */
        gamma[0] = 0.5f;
        for (i = 1; i < n; i++) gamma[i] = 1.0f / (tension - gamma[i -1]);
        	gamma[n] = 1.0f / (2.0f - gamma[n-1]);
        	delta[0] = 3.0f * (p[1] - p[0]) * gamma[0];
        for (i = 1; i < n; i++)
            delta[i] = (3.0f * (p[i+1] - p[i-1]) - delta[i-1]) * gamma[i];
        	delta[n] = (3.0f * (p[n] - p[n-1]) - delta[n-1]) * gamma[n];
        	D[n] = delta[n];
        for (i = n - 1; i >= 0; i--)
            D[i] = delta[i] - gamma[i] * D[i + 1];
        /* now compute the coefficients of the cubics */
        
        for (i = 0; i < count-1; i++) {
            o_d = 2.0f * (p[i] - p[i+1]) + D[i] + D[i+1];
            o_c = 3.0f * (p[i+1] - p[i]) - 2.0f * D[i] - D[i+1];
            o_Dt= D[i];
            o_a= p[i];
	        for(float k=0;k<interval;k++){
        		float weight=k/interval;
        		float mvalue=((o_d*weight+o_c)*weight+o_Dt)*weight+o_a;
        		mdrawpoint[((int)(k+i*interval))*2+1]=mvalue;
        	}	 
	    }
	}	      		 			
}
