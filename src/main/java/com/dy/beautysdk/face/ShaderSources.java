/*
 * Holds GLSL ES source text as string constants: one pass-through vertex shader and several
 * fragment shaders. Most of the fragment shaders warp a face image by moving the texture
 * coordinate around landmark points given as vec2 uniforms, then sample the image at the moved
 * coordinate. The last one blurs areas selected by mask textures. Every fragment shader first
 * writes the unchanged texel and returns at once if switchParam is below 0.001. Each then handles
 * up to two faces, because every landmark and strength uniform is a two-element array. The caller
 * must compile each fragment shader with vertexShader and set uniforms by exactly these names.
 */
package com.dy.beautysdk.face;

/**
 * Has no methods, only public static final strings, so nothing here compiles or binds anything.
 * Each fragment shader declares its own copy of the location uniforms and the p_ defines. In the
 * cheekbone shader p_faceleft and p_faceright map to location14 and location15 instead of
 * location0 and location2. Every warp shader runs face 1 on the coordinate that face 0 left
 * behind, kept in tmp_newCoord. Each also blends its total shift by a strength uniform: newCoord =
 * tmp + (newCoord - tmp) * strength. For example, strength 0.5 with a full shift of 0.02 gives a
 * final shift of 0.01.
 */
public class ShaderSources {

    /**
     * Copies position to gl_Position with no matrix, so vertex positions must already be in clip
     * space. It copies only the xy of inputTextureCoordinate into the varying textureCoordinate,
     * and every fragment shader in this class reads that varying under the same name. The caller
     * must bind the two attribute names exactly as written.
     */
    public final static String vertexShader = "" +
            "attribute lowp vec4 position;\n" +
            "attribute lowp vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying lowp vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";


    /**
     * faceStretch returns the target minus the origin, capped in length at radius and scaled by 1
     * - distance/radius. The caller subtracts that result, so content near the origin moves toward
     * the target. With radius 0.1, a point 0.05 away and a shift of 0.01 gives an offset of 0.005.
     * faceParam and eyeParam are off at 0, while noseParam, chinParam, mouthParam and
     * foreheadParam are neutral at 0.5. Below 0.5 these last four use one direction and above it
     * the opposite one. For the eyes, pow(d/R, 0.08) pulls coordinates toward the eye centre, so
     * d/R = 0.5 gives a weight of about 0.946, which magnifies the eye. The image is sampled again
     * only when newCoord differs from tmp_newCoord.
     */
    public final static String faceBeautyShader = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec2 location0[2];\n" + //faceleft
            "uniform lowp vec2 location1[2];\n" + //chin
            "uniform lowp vec2 location2[2];\n" + //faceRight
            "uniform lowp vec2 location3[2];\n" + //nose
            "uniform lowp vec2 location4[2];\n" + //eyea
            "uniform lowp vec2 location5[2];\n" + //eyeb
            "uniform lowp vec2 location6[2];\n" + //left
            "uniform lowp vec2 location7[2];\n" + //right
            "uniform lowp vec2 location8[2];\n" + //chinleft
            "uniform lowp vec2 location9[2];\n" + //chinright
            "uniform lowp vec2 location10[2];\n" + //chinleft_u
            "uniform lowp vec2 location11[2];\n" + //chinright_u
            "uniform lowp vec2 location12[2];\n" + //faceleft_d
            "uniform lowp vec2 location13[2];\n" + //faceright_d
            "uniform lowp vec2 location16[2];\n" +
            "uniform lowp vec2 location17[2];\n" +
            "uniform lowp vec2 location18[2];\n" +
            "uniform lowp vec2 location19[2];\n" +
            "uniform lowp vec2 location20[2];\n" +
            "uniform lowp vec2 location21[2];\n" +
            "uniform lowp vec2 location22[2];\n" +
            "uniform lowp vec2 location23[2];\n" +
            "uniform lowp vec2 location24[2];\n" +
            "uniform lowp vec2 location25[2];\n" +
            "uniform lowp vec2 location26[2];\n" +
            "uniform lowp vec2 location27[2];\n" +
            "uniform lowp vec2 location28[2];\n" +
            "uniform lowp vec2 location29[2];\n" +
            "uniform lowp vec2 location30[2];\n" +
            "uniform float eyeDisParam[2];\n" +
            "uniform float faceParam[2];\n" + //脸型
            "uniform float noseParam[2];\n" + //鼻子
            "uniform float mouthParam[2];\n" +//嘴巴
            "uniform float chinParam[2];\n" + //下巴
            "uniform float foreheadParam[2];\n" + //额头
            "uniform float nvshenParam;\n" +   //女神
            "uniform float eyeParam[2];\n" + //大眼
            "uniform float switchParam;\n" +
            "uniform float aspect;\n" +
            "uniform float horizontal;\n" +
            "uniform float imageWidthFactor;\n" +
            "uniform float imageHeightFactor;\n" +
            "\n" +
            "#define p_faceleft location0\n" +
            "#define p_chin location1\n" +
            "#define p_faceright location2\n" +
            "#define p_nose location3\n" +
            "#define p_eyea location4\n" +
            "#define p_eyeb location5\n" +
            "#define p_left location6\n" +
            "#define p_right location7\n" +
            "#define p_chinleft location8\n" +
            "#define p_chinright location9\n" +
            "#define p_chinleft_u location10\n" +
            "#define p_chinright_u location11\n" +
            "#define p_faceleft_d location12\n" +
            "#define p_faceright_d location13\n" +
            "vec2 stretchFun(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius)\n" +
            "{\n" +
            "    vec2 offset = vec2(0.0);\n" +
            "    vec2 result = vec2(0.0);\n" +
            "    vec2 direction = targetPosition - originPosition;\n" +
            "    float lengthA = length(direction);\n" +
            "    float infect = distance(textureCoord, originPosition)/radius;\n" +
            "    infect = clamp(1.0-infect, 0.0, 1.0);\n" +
            "    offset = direction * infect;\n" +
            "    result = textureCoord - offset;\n" +
            "    return result;\n" +
            "}\n" +
            "\n" +
            "vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
            "{\n" +
            "    vec2 direction = targetPosition - originPosition;\n" +
            "    float lengthA = length(direction);\n" +
            "    float lengthB = min(lengthA, radius);\n" +
            "    direction *= lengthB / lengthA;\n" +
            "    float infect = distance(textureCoord, originPosition)/radius;\n" +
            "    infect = clamp(1.0-infect, 0.0, 1.0);\n" +
            "    infect = pow(infect, curve);\n" +
            "    return direction * infect;\n" +
            "}\n" +
            "\n" +
            "float skinDetect(vec3 currentColor)\n" +
            "{\n" +
            "    float opacityLimit = 1.0;\n" +
            "    float rgb_max = max(max(currentColor.r, currentColor.g), currentColor.b);\n" +
            "    float rgb_min = min(min(currentColor.r, currentColor.g), currentColor.b);\n" +
            "    opacityLimit = step(0.235, currentColor.r)*step(0.157, currentColor.g)*step(0.078, currentColor.b)*step(0.039, currentColor.r-currentColor.g)*step(0.039, rgb_max-rgb_min);\n" +
            "    return opacityLimit; \n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "    if (switchParam < 0.001)\n" +
            "    {\n" +
            "        return;\n" +
            "    }\n" +
            "    vec2 newCoord = textureCoordinate;\n" +
            "    vec2 tmp_newCoord = textureCoordinate;\n" +
            "    vec4 prevColor = gl_FragColor;\n" +
            "    for(int i = 0; i < 2; ++i){\n" +
            "        //if(location3[i].x > 0.03 && location3[i].y > 0.03)\n" +
            "        {\n" +
            "            float  x_a = 0.72;\n" +
            "            float  y_a = 1.28;\n" +
            "            float  p_face_param = 0.97;\n" +
            "            float  p_face_d_param = 0.98;\n" +
            "            float  p_targetchin_param = 0.94;\n" +
            "            float  p_chin_param = 0.9;\n" +
            "            float  p_chin_u_param = 0.85;\n" +
            "            float  p_chin_c_param = 0.7;\n" +
            "            if(1.0 == horizontal) \n" +
            "            { \n" +
            "                x_a = 1.28;\n" +
            "                y_a = 0.72;\n" +
            "            }\n" +
            "            vec2 eyea = vec2(p_eyea[i].x * x_a, p_eyea[i].y * y_a);\n" +
            "            vec2 eyeb = vec2(p_eyeb[i].x * x_a, p_eyeb[i].y * y_a);\n" +
            "            float face_width = distance(eyea, eyeb);\n" +
            "            \n" +
            "            /*face normal*/\n" +
            "            float radius = face_width*1.0;\n" +
            "            if(faceParam[i] != 0.0){\n" +
            "                vec2 leftF = vec2(p_faceleft[i].x, p_faceleft[i].y);\n" + //0
            "                vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * p_face_param;\n" +
            "                vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
            "                newCoord = newCoord - leftFplus;\n" +
            "                vec2 rightF = vec2(p_faceright[i].x, p_faceright[i].y);\n" + //2
            "                vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * p_face_param;\n" +
            "                vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
            "                newCoord = newCoord - rightFplus;\n" +
            "                {\n" +
            "                    vec2 leftF = vec2(p_faceleft_d[i].x, p_faceleft_d[i].y);\n" + //12
            "                    vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * p_face_d_param;\n" +
            "                    vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
            "                    newCoord = newCoord - leftFplus;\n" +
            "                    vec2 rightF = vec2(p_faceright_d[i].x, p_faceright_d[i].y);\n" + //13
            "                    vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * p_face_d_param;\n" +
            "                    vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
            "                    newCoord = newCoord - rightFplus;\n" +
            "                }\n" +
            "\n" +
            "                if(0.0 == nvshenParam)          /*zi rann */\n" +
            "                {\n" +
            "                    radius = face_width*1.5;\n" +
            "                    vec2 targetchin = p_nose[i] + (p_chin[i] - p_nose[i]) * 0.90;\n" +
            "                    vec2 chinplus = faceStretch(newCoord, p_chin[i], targetchin, radius, 1.0);\n" +
            "                    newCoord = newCoord - chinplus;\n" +
            "                }\n" +
            "                else if(1.0 == nvshenParam)   /*nv shen*/\n" +
            "                {\n" +
            "                    radius = face_width*1.5;\n" +
            "                    vec2 targetchin = p_nose[i] + (p_chin[i] - p_nose[i]) * p_targetchin_param;\n" +
            "                    vec2 chinplus = faceStretch(newCoord, p_chin[i], targetchin, radius, 1.0);\n" +
            "                    newCoord = newCoord - chinplus;\n" +
            "                }\n" +
            "                vec2 chinCenter = p_nose[i] + (p_chin[i] - p_nose[i]) * p_chin_c_param;\n" +
            "                radius = face_width*1.2;\n" +
            "                vec2 leftC = vec2(p_chinleft[i].x, p_chinleft[i].y);\n" +//8
            "                vec2 targetleftC = chinCenter + (leftC - chinCenter) * p_chin_param;\n" +
            "                vec2 leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
            "                newCoord = newCoord - leftCplus;\n" +
            "                vec2 rightC = vec2(p_chinright[i].x, p_chinright[i].y);\n" + //9
            "                vec2 targetrightC = chinCenter + (rightC - chinCenter) * p_chin_param;\n" +
            "                vec2 rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
            "                newCoord = newCoord - rightCplus;\n" +
            "                radius = face_width*1.2;\n" +
            "                leftC = vec2(p_chinleft_u[i].x, p_chinleft_u[i].y);\n" + //10
            "                targetleftC = chinCenter + (leftC - chinCenter) * p_chin_u_param;\n" +
            "                leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
            "                newCoord = newCoord - leftCplus;\n" +
            "                rightC = vec2(p_chinright_u[i].x, p_chinright_u[i].y);\n" + //11
            "                targetrightC = chinCenter + (rightC - chinCenter) * p_chin_u_param;\n" +
            "                rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
            "                newCoord = newCoord - rightCplus;\n" +
            "                newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*faceParam[i]*0.8;\n" +
            "            }\n" +
            "            /*face normal*/\n" +
            "\n" +
            "            /*eye distance */\n" +
            "            float eyeDisParam1 = eyeDisParam[i] + 0.5;\n" +
            "            if(eyeDisParam1 != 0.5)\n" +
            "            {\n" +
            "                vec2 dis = (location25[i]-location26[i])*0.65; \n" +
            "                vec2 dis1 = (location27[i]-location28[i])*0.65; \n" +
            "                vec2 srcPoint = p_eyea[i] - dis;\n" +
            "                radius = distance(location25[i],location26[i])*0.5;\n" +
            "                float  radius1 = distance(location27[i],location28[i])*0.5;\n" +
            "                float param = 0.15;\n" +
            "                if(1.0 == horizontal)\n" +
            "                { \n" +
            "                    radius = distance(location25[i],location26[i])*1.5;\n" +
            "                    radius1 = distance(location27[i],location28[i])*1.5;\n" +
            "                    param = 0.1;\n" +
            "                }\n" +
            "                vec2 nose_center = (p_eyea[i] + p_eyeb[i])*0.5;\n" +
            "                if(eyeDisParam1 > 0.5)\n" +
            "                {\n" +
            "                    param = param*(eyeDisParam1 - 0.5 );\n" +
            "                    vec2 dstPoint = srcPoint-(nose_center-p_eyea[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
            "                    srcPoint = p_eyea[i] ;\n" +
            "                    dstPoint = srcPoint-(nose_center-p_eyea[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
            "                    srcPoint = p_eyea[i] + dis;\n" +
            "                    dstPoint = srcPoint-(nose_center-p_eyea[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
            "                    srcPoint = p_eyeb[i] - dis1;\n" +
            "                    dstPoint = srcPoint-(nose_center-p_eyeb[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
            "                    srcPoint = p_eyeb[i];\n" +
            "                    dstPoint = srcPoint-(nose_center-p_eyeb[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
            "                    srcPoint = p_eyeb[i] + dis1;\n" +
            "                    dstPoint = srcPoint-(nose_center-p_eyeb[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
            "                }\n" +
            "                else\n" +
            "                {\n" +
            "                    param = param*(0.5 - eyeDisParam1)*0.5;\n" +
            "                    vec2 dstPoint = srcPoint+(nose_center-p_eyea[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
            "                    srcPoint = p_eyea[i] ;\n" +
            "                    dstPoint = srcPoint+(nose_center-p_eyea[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
            "                    srcPoint = p_eyea[i] + dis;\n" +
            "                    dstPoint = srcPoint+(nose_center-p_eyea[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius);\n" +
            "                    srcPoint = p_eyeb[i] - dis1;\n" +
            "                    dstPoint = srcPoint+(nose_center-p_eyeb[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
            "                    srcPoint = p_eyeb[i];\n" +
            "                    dstPoint = srcPoint+(nose_center-p_eyeb[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
            "                    srcPoint = p_eyeb[i] + dis1;\n" +
            "                    dstPoint = srcPoint+(nose_center-p_eyeb[i])*param;\n" +
            "                    newCoord   = stretchFun(newCoord,srcPoint,dstPoint,radius1);\n" +
            "                }\n" +
            "            }\n" +
            "            /*eye distance */\n" +
            "            /*thin nose */ \n" +
            "            if(noseParam[i] != 0.5)\n" +
            "            {\n" +
            "                radius = face_width*0.4;\n" +
            "                vec2 srcPoint = location21[i];\n" +
            "                float param = 0.3;\n" +
            "                if(1.0 == horizontal)\n" +
            "                { \n" +
            "                        radius = face_width*0.6;\n" +
            "                        param = 0.4;\n" +
            "                }\n" +
            "                vec2 nose_center = (location21[i] + location22[i])*0.5;\n" +
            "                if(noseParam[i] < 0.5)\n" +
            "                {\n" +
            "                    param = param*(0.5 - noseParam[i]);\n" +
            "                    vec2 dstPoint = srcPoint - (nose_center-srcPoint)*param;\n" +
            "                    vec2 offset = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location22[i];\n" +
            "                    dstPoint = srcPoint - (nose_center-srcPoint)*param;\n" +
            "                    offset = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                }\n" +
            "                else\n" +
            "                {\n" +
            "                    param = param*(noseParam[i]-0.5);\n" +
            "                    vec2 dstPoint = srcPoint + (nose_center-srcPoint)*param;\n" +
            "                    vec2 offset = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location22[i];\n" +
            "                    dstPoint = srcPoint + (nose_center-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                }\n" +
            "            } \n" +
            "            /*thin nose */\n" +
            "            /*scale chin */\n" +
            "            if(chinParam[i] != 0.5)\n" +
            "            {\n" +
            "                float face_width = distance(p_nose[i],p_chin[i]);\n" +
            "                radius = face_width*0.4;\n" +
            "                vec2 srcPoint = location10[i];\n" +    //chinleft_u
            "                float param = 0.05;\n" +
            "                if(chinParam[i] < 0.5)\n" +
            "                {\n" +
            "                    param = param*(0.5 - chinParam[i]);\n" +
            "                    vec2 dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
            "                    vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location11[i];\n" + //chinright_u
            "                    dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location1[i];\n" +    //chin
            "                    dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                }\n" +
            "                else\n" +
            "                {\n" +
            "                    radius = face_width*0.3;\n" +
            "                    srcPoint = location29[i];\n" +
            "                    param = param*(chinParam[i] - 0.5);\n" +
            "                    vec2 dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
            "                    vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location30[i];\n" +
            "                    dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location1[i];\n" + //chin
            "                    dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                }\n" +
            "            } \n" +
            "            /*scale chin */\n" +
            "            /*scale mouth */\n" +
            "            if(mouthParam[i] != 0.5)\n" +
            "            {\n" +
            "                radius = face_width*0.4;\n" +
            "                vec2 srcPoint = p_left[i];\n" +    //left 
            "                float param = 0.2;\n" +
            "                vec2 mouth_center =  (p_left[i] + p_right[i])*0.5;\n" +
            "                if(mouthParam[i] < 0.5)\n" +
            "                {\n" +
            "                    param = param*(0.5 - mouthParam[i]);\n" +
            "                    vec2 dstPoint = srcPoint - (mouth_center-srcPoint)*param;\n" +
            "                    vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = p_right[i];\n" + //right
            "                    dstPoint = srcPoint - (mouth_center-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                }\n" +
            "                else\n" +
            "                {\n" +
            "                    param = param*(mouthParam[i] - 0.5);\n" +
            "                    vec2 dstPoint = srcPoint + (mouth_center-srcPoint)*param;\n" +
            "                    vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = p_right[i];\n" + //right
            "                    dstPoint = srcPoint + (mouth_center-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                }\n" +
            "            } \n" +
            "            /*scale mouth */\n" +
            "            /*scale forehead */\n" +
            "            if(foreheadParam[i] != 0.5)\n" +
            "            {\n" +
            "                radius = face_width*0.6;\n" +
            "                vec2 srcPoint = location18[i];\n" +
            "                float param = 0.04;\n" +
            "                if(foreheadParam[i] < 0.5)\n" +
            "                {\n" +
            "                    param = param*(0.5 - foreheadParam[i]);\n" +
            "                    vec2 dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
            "                    vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location19[i];\n" +
            "                    dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location20[i];\n" +
            "                    dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location23[i];\n" +
            "                    dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location24[i];\n" +
            "                    dstPoint = srcPoint + (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                }\n" +
            "                else\n" +
            "                {\n" +
            "                    param = param*(foreheadParam[i] - 0.5)*0.5;\n" +
            "                    vec2 dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
            "                    vec2 offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location19[i];\n" +
            "                    dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location20[i];\n" +
            "                    dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location23[i];\n" +
            "                    dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                    srcPoint = location24[i];\n" +
            "                    dstPoint = srcPoint - (p_nose[i]-srcPoint)*param;\n" +
            "                    offset   = faceStretch(newCoord,srcPoint,dstPoint,radius,1.0);\n" +
            "                    newCoord = newCoord - offset;\n" +
            "                }\n" +
            "            } \n" +
            "            /*scale forehead */\n" +
            "            vec4 currentColor = (newCoord == tmp_newCoord) ? prevColor : texture2D(inputImageTexture, newCoord);\n" +
            "            //gl_FragColor = currentColor; \n" +
            "            /*eye */\n" +
            "            if(eyeParam[i] != 0.0)\n" +
            "            {\n" +
            "                float weight = 0.0;\n" +
            "                float eyedis = face_width;\n" +
            "                vec2 pLeftEye = p_eyea[i]+(p_eyeb[i]-p_eyea[i])*0.035;\n" +
            "                vec2 pRightEye = p_eyeb[i]+(p_eyea[i]-p_eyeb[i])*0.035;\n" +
            "                float eyeRadius = eyedis*0.3*eyeParam[i];\n" +
            "                float dis_eye1 = distance(vec2(newCoord.x*aspect,newCoord.y), vec2(pLeftEye.x*aspect,pLeftEye.y));\n" +
            "                float dis_eye2 = distance(vec2(newCoord.x*aspect,newCoord.y), vec2(pRightEye.x*aspect,pRightEye.y));\n" +
            "                if(1.0 == horizontal) \n" +
            "                { \n" +
            "                    dis_eye1 = distance(vec2(newCoord.x,newCoord.y*aspect), vec2(pLeftEye.x,pLeftEye.y*aspect));\n" +
            "                    dis_eye2 = distance(vec2(newCoord.x,newCoord.y*aspect), vec2(pRightEye.x,pRightEye.y*aspect));\n" +
            "                }\n" +
            "                if(dis_eye1 <= eyeRadius)\n" +
            "                {\n" +
            "                    weight = pow(dis_eye1 / eyeRadius, 0.08);\n" +
            "                    newCoord = pLeftEye +(newCoord - pLeftEye) * weight;\n" +
            "                }\n" +
            "\n" +
            "                // eye2\n" +
            "                if(dis_eye2 <= eyeRadius)\n" +
            "                {\n" +
            "                    weight = pow(dis_eye2 / eyeRadius,0.08);\n" +
            "                    newCoord = pRightEye +(newCoord - pRightEye) * weight;\n" +
            "                }\n" +
            "                currentColor = texture2D(inputImageTexture, newCoord);\n" +
            "                // gl_FragColor = currentColor; \n" +
            "                float eye_bright_radius = eyedis*0.08;\n" +
            "                if(dis_eye1< eye_bright_radius|| dis_eye2 < eye_bright_radius)\n" +
            "                {\n" +
            "                    float opacityLimit = skinDetect(currentColor.rgb);\n" +
            "                    highp vec2 step1 = vec2(0.00208, 0.0);\n" +
            "                    highp vec2 step2 = vec2(0.0, 0.00134);\n" +
            "                    highp vec3 sumColor = vec3(0.0, 0.0, 0.0);\n" +
            "                    for(float t = -2.0; t < 2.5; t += 1.0)\n" +
            "                    {\n" +
            "                        for(float p = -2.0;p < 2.5; p += 1.0)\n" +
            "                        {\n" +
            "                            sumColor += texture2D(inputImageTexture,newCoord + t * step1 + p * step2).rgb;\n" +
            "                        }\n" +
            "                    }\n" +
            "                    sumColor = sumColor * 0.04;\n" +
            "                    sumColor = clamp(sumColor + (currentColor.rgb - sumColor) * 3.0, 0.0, 1.0);\n" +
            "                    sumColor = max(currentColor.rgb, sumColor);\n" +
            "                    sumColor = mix(currentColor.rgb,sumColor,0.5*(1.0 - opacityLimit));\n" +
            "                    currentColor = vec4(sumColor, 1.0);\n" +
            "                }\n" +
            "            } \n" +
            "            /*eye */\n" +
            "            gl_FragColor = currentColor;\n" +
            "            prevColor = currentColor;\n" +
            "            tmp_newCoord = newCoord;\n" +
            "        }\n" +
            "    }\n" +
            "}";


    /**
     * 瘦脸 shader
     */
    public final static String smallFaceShader = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec2 location0[2];\n" + //faceleft
            "uniform lowp vec2 location1[2];\n" + //chin
            "uniform lowp vec2 location2[2];\n" + //faceRight
            "uniform lowp vec2 location3[2];\n" + //nose
            "uniform lowp vec2 location4[2];\n" + //eyea
            "uniform lowp vec2 location5[2];\n" + //eyeb
            "uniform lowp vec2 location6[2];\n" + //left
            "uniform lowp vec2 location7[2];\n" + //right
            "uniform lowp vec2 location8[2];\n" + //chinleft
            "uniform lowp vec2 location9[2];\n" + //chinright
            "uniform lowp vec2 location10[2];\n" + //chinleft_u
            "uniform lowp vec2 location11[2];\n" + //chinright_u
            "uniform lowp vec2 location12[2];\n" + //faceleft_d
            "uniform lowp vec2 location13[2];\n" + //faceright_d
            "uniform float smallfaceParam[2];\n" +
            "uniform float switchParam;\n" +
            "uniform float aspect;\n" +
            "uniform float faceNum;\n" +
            "uniform float horizontal;\n" +
            "#define p_faceleft location0\n" +
            "#define p_chin location1\n" +
            "#define p_faceright location2\n" +
            "#define p_nose location3\n" +
            "#define p_eyea location4\n" +
            "#define p_eyeb location5\n" +
            "#define p_left location6\n" +
            "#define p_right location7\n" +
            "#define p_chinleft location8\n" +
            "#define p_chinright location9\n" +
            "#define p_chinleft_u location10\n" +
            "#define p_chinright_u location11\n" +
            "#define p_faceleft_d location12\n" +
            "#define p_faceright_d location13\n" +
            "vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
            "{\n" +
            "    vec2 direction = targetPosition - originPosition;\n" +
            "    float lengthA = length(direction);\n" +
            "    float lengthB = min(lengthA, radius);\n" +
            "    direction *= lengthB / lengthA;\n" +
            "    float infect = distance(textureCoord, originPosition)/radius;\n" +
            "    infect = clamp(1.0-infect,0.0,1.0);\n" +
            "    infect = pow(infect, curve);\n" +
            "    return direction * infect;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "    if (switchParam < 0.001) {\n" +
            "        return;\n" +
            "    }\n" +
            "    vec2 newCoord = textureCoordinate;\n" +
            "    vec2 tmp_newCoord = textureCoordinate;\n" +
            "    for(int i = 0; i < 2; ++i) {\n" +
            "        if(smallfaceParam[i] < 0.001)\n" +
            "        {\n" +
            "            continue;\n" +
            "        }\n" +
            "        //if(location3[i].x>0.03 && location3[i].y>0.03)\n" +
            "        {\n" +
            "            float  x_a = 0.72;\n" +
            "            float  y_a = 1.28;\n" +
            "            float  p_face_param = 0.97;\n" +
            "            float  p_face_d_param = 0.98;\n" +
            "            float  p_targetchin_param = 0.94;\n" +
            "            float  p_chin_param = 0.9;\n" +
            "            float  p_chin_u_param = 0.85;\n" +
            "            float  p_chin_c_param = 0.7;\n" +
            "            if(1.0 == horizontal) \n" +
            "            { \n" +
            "                x_a = 1.28;\n" +
            "                y_a = 0.72;\n" +
            "            }\n" +
            "            vec2 eyea = vec2(p_eyea[i].x * x_a, p_eyea[i].y * y_a);\n" +
            "            vec2 eyeb = vec2(p_eyeb[i].x * x_a, p_eyeb[i].y * y_a);\n" +
            "            float weight = 0.0;\n" +
            "            float face_width = distance(eyea,eyeb);\n" +
            "            vec2 nose = vec2(p_nose[i].x, p_nose[i].y);\n" + //3
            "            vec2 chin = vec2(p_chin[i].x, p_chin[i].y);\n" + //1
            "            float radius = face_width*1.0;\n" +
            "            vec2 leftF = vec2(p_faceleft[i].x, p_faceleft[i].y);\n" + //0
            "            vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * p_face_param;\n" +
            "            vec2 leftFplus = vec2(0.0);\n" +
            "            leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
            "            newCoord = newCoord - leftFplus;\n" +
            "            vec2 rightF = vec2(p_faceright[i].x, p_faceright[i].y);\n" + //2
            "            vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * p_face_param;\n" +
            "            vec2 rightFplus = vec2(0.0);\n" +
            "            rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
            "            newCoord = newCoord - rightFplus;\n" +
            "            {\n" +
            "                vec2 leftF = vec2(p_faceleft_d[i].x, p_faceleft_d[i].y);\n" + //12
            "                vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * p_face_d_param;\n" +
            "                vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
            "                newCoord = newCoord - leftFplus;\n" +
            "                vec2 rightF = vec2(p_faceright_d[i].x, p_faceright_d[i].y);\n" + //13
            "                vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * p_face_d_param;\n" +
            "                vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
            "                newCoord = newCoord - rightFplus;\n" +
            "            }\n" +
            "            radius = face_width*1.5;\n" +
            "            vec2 targetchin = nose + (chin - nose) * p_targetchin_param;\n" +
            "            vec2 chinplus = vec2(0.0);\n" +
            "            chinplus = faceStretch(newCoord, chin, targetchin, radius, 1.0);\n" +
            "            newCoord = newCoord - chinplus;\n" +
            "            vec2 chinCenter = p_nose[i] + (p_chin[i] - p_nose[i]) * p_chin_c_param;\n" +
            "            radius = face_width*1.2;\n" +
            "            vec2 leftC = vec2(p_chinleft[i].x, p_chinleft[i].y);\n" +
            "            vec2 targetleftC = chinCenter + (leftC - chinCenter) * p_chin_param;\n" +
            "            vec2 leftCplus = vec2(0.0);\n" +
            "            leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
            "            newCoord = newCoord - leftCplus;\n" +
            "            vec2 rightC = vec2(p_chinright[i].x, p_chinright[i].y);\n" +
            "            vec2 targetrightC = chinCenter + (rightC - chinCenter) * p_chin_param;\n" +
            "            vec2 rightCplus = vec2(0.0);\n" +
            "            rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
            "            newCoord = newCoord - rightCplus;\n" +
            "            radius = face_width*1.2;\n" +
            "            leftC = vec2(p_chinleft_u[i].x, p_chinleft_u[i].y);\n" +
            "            targetleftC = chinCenter + (leftC - chinCenter) * p_chin_u_param;\n" +
            "            leftCplus = faceStretch(newCoord, leftC, targetleftC, radius, 1.0);\n" +
            "            newCoord = newCoord - leftCplus;\n" +
            "            rightC = vec2(p_chinright_u[i].x, p_chinright_u[i].y);\n" +
            "            targetrightC = chinCenter + (rightC - chinCenter) * p_chin_u_param;\n" +
            "            rightCplus = faceStretch(newCoord, rightC, targetrightC, radius, 1.0);\n" +
            "            newCoord = newCoord - rightCplus;\n" +
            "            newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*smallfaceParam[i]*0.4;\n" +
            "            gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
            "            tmp_newCoord = newCoord;\n" +
            "        }\n" +
            "    }\n" +
            "}";


    /**
     * 窄脸 shader
     */
    public final static String narrowFaceShader = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec2 location0[2];\n" + //faceleft
            "uniform lowp vec2 location1[2];\n" + //chin
            "uniform lowp vec2 location2[2];\n" + //faceRight
            "uniform lowp vec2 location3[2];\n" + //nose
            "uniform lowp vec2 location4[2];\n" + //eyea
            "uniform lowp vec2 location5[2];\n" + //eyeb
            "uniform lowp vec2 location6[2];\n" + //left
            "uniform lowp vec2 location7[2];\n" + //right
            "uniform lowp vec2 location8[2];\n" + //chinleft
            "uniform lowp vec2 location9[2];\n" + //chinright
            "uniform lowp vec2 location10[2];\n" + //chinleft_u
            "uniform lowp vec2 location11[2];\n" + //chinright_u
            "uniform lowp vec2 location12[2];\n" + //faceleft_d
            "uniform lowp vec2 location13[2];\n" + //faceright_d
            "uniform float narrowfaceParam[2];\n" +
            "uniform float switchParam;\n" +
            "uniform float aspect;\n" +
            "uniform float faceNum;\n" +
            "uniform float horizontal; // is landscape\n" +
            "#define p_faceleft location0\n" +
            "#define p_chin location1\n" +
            "#define p_faceright location2\n" +
            "#define p_nose location3\n" +
            "#define p_eyea location4\n" +
            "#define p_eyeb location5\n" +
            "#define p_left location6\n" +
            "#define p_right location7\n" +
            "#define p_chinleft location8\n" +
            "#define p_chinright location9\n" +
            "#define p_chinleft_u location10\n" +
            "#define p_chinright_u location11\n" +
            "#define p_faceleft_d location12\n" +
            "#define p_faceright_d location13\n" +
            "vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
            "{\n" +
            "    vec2 direction = targetPosition - originPosition;\n" +
            "    float lengthA = length(direction);\n" +
            "    float lengthB = min(lengthA, radius);\n" +
            "    direction *= lengthB / lengthA;\n" +
            "    float infect = distance(textureCoord, originPosition)/radius;\n" +
            "    infect = clamp(1.0-infect,0.0,1.0);\n" +
            "    infect = pow(infect, curve);\n" +
            "    return direction * infect;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "    if (switchParam < 0.001) {\n" +
            "        return;\n" +
            "    }\n" +
            "    vec2 newCoord = textureCoordinate;\n" +
            "    vec2 tmp_newCoord = textureCoordinate;\n" +
            "    for (int i = 0; i < 2; ++i) {\n" +
            "        if(narrowfaceParam[i] < 0.001)\n" +
            "        {\n" +
            "            continue;\n" +
            "        }\n" +
            "        //if(location3[i].x>0.03 && location3[i].y>0.03)\n" +
            "        {\n" +
            "            float  x_a = 0.72;\n" +
            "            float  y_a = 1.28;\n" +
            "            if(1.0 == horizontal) \n" +
            "            { \n" +
            "                x_a = 1.28;\n" +
            "                y_a = 0.72;\n" +
            "            }\n" +
            "            vec2 eyea = vec2(p_eyea[i].x * x_a, p_eyea[i].y * y_a);\n" +
            "            vec2 eyeb = vec2(p_eyeb[i].x * x_a, p_eyeb[i].y * y_a);\n" +
            "            float weight = 0.0;\n" +
            "            float face_width = distance(eyea,eyeb);\n" +
            "            vec2 nose = vec2(p_nose[i].x, p_nose[i].y);\n" + //3
            "            vec2 chin = vec2(p_chin[i].x, p_chin[i].y);\n" + //1
            "            float radius = face_width*1.0;\n" +
            "            vec2 leftF = vec2(p_faceleft[i].x, p_faceleft[i].y);\n" + //0
            "            vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * 0.97;\n" +
            "            vec2 leftFplus = vec2(0.0);\n" +
            "            leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
            "            newCoord = newCoord - leftFplus;\n" +
            "            vec2 rightF = vec2(p_faceright[i].x, p_faceright[i].y);\n" + //2
            "            vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * 0.97;\n" +
            "            vec2 rightFplus = vec2(0.0);\n" +
            "            rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
            "            newCoord = newCoord - rightFplus;\n" +
            "            {\n" +
            "                vec2 leftF = vec2(p_faceleft_d[i].x, p_faceleft_d[i].y);\n" + //12
            "                vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * 0.97;\n" +
            "                vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
            "                newCoord = newCoord - leftFplus;\n" +
            "                vec2 rightF = vec2(p_faceright_d[i].x, p_faceright_d[i].y);\n" + //13
            "                vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * 0.97;\n" +
            "                vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
            "                newCoord = newCoord - rightFplus;\n" +
            "            }\n" +
            "            newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*narrowfaceParam[i];\n" +
            "            gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
            "            tmp_newCoord = newCoord;\n" +
            "        }\n" +
            "    }\n" +
            "}";


    /**
     * 瘦下颚 shader
     */
    public final static String lowerBoneShader = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec2 location0[2];\n" + //faceleft
            "uniform lowp vec2 location1[2];\n" + //chin
            "uniform lowp vec2 location2[2];\n" + //faceRight
            "uniform lowp vec2 location3[2];\n" + //nose
            "uniform lowp vec2 location4[2];\n" + //eyea
            "uniform lowp vec2 location5[2];\n" + //eyeb
            "uniform lowp vec2 location6[2];\n" + //left
            "uniform lowp vec2 location7[2];\n" + //right
            "uniform lowp vec2 location8[2];\n" + //chinleft
            "uniform lowp vec2 location9[2];\n" + //chinright
            "uniform lowp vec2 location10[2];\n" + //chinleft_u
            "uniform lowp vec2 location11[2];\n" + //chinright_u
            "uniform lowp vec2 location12[2];\n" + //faceleft_d
            "uniform lowp vec2 location13[2];\n" + //faceright_d
            "uniform float lowerboneParam[2];\n" +
            "uniform float switchParam;\n" +
            "uniform float aspect;\n" +
            "uniform float faceNum;\n" +
            "uniform float horizontal;\n" +
            "#define p_faceleft location0\n" +
            "#define p_chin location1\n" +
            "#define p_faceright location2\n" +
            "#define p_nose location3\n" +
            "#define p_eyea location4\n" +
            "#define p_eyeb location5\n" +
            "#define p_left location6\n" +
            "#define p_right location7\n" +
            "#define p_chinleft location8\n" +
            "#define p_chinright location9\n" +
            "#define p_chinleft_u location10\n" +
            "#define p_chinright_u location11\n" +
            "#define p_faceleft_d location12\n" +
            "#define p_faceright_d location13\n" +
            "vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
            "{\n" +
            "    vec2 direction = targetPosition - originPosition;\n" +
            "    float lengthA = length(direction);\n" +
            "    float lengthB = min(lengthA, radius);\n" +
            "    direction *= lengthB / lengthA;\n" +
            "    float infect = distance(textureCoord, originPosition)/radius;\n" +
            "    infect = clamp(1.0-infect,0.0,1.0);\n" +
            "    infect = pow(infect, curve);\n" +
            "    return direction * infect;\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "    if (switchParam < 0.001) {\n" +
            "        return;\n" +
            "    }\n" +
            "    vec2 newCoord = textureCoordinate;\n" +
            "    vec2 tmp_newCoord = textureCoordinate;\n" +
            "    for (int i = 0; i < 2; ++i) {\n" +
            "        if(lowerboneParam[i] < 0.001)\n" +
            "        {\n" +
            "            continue;\n" +
            "        }\n" +
            "        //if(location3[i].x>0.03 && location3[i].y>0.03)\n" +
            "        {\n" +
            "            float  x_a = 0.72;\n" +
            "            float  y_a = 1.28;\n" +
            "            if(1.0 == horizontal) \n" +
            "            { \n" +
            "                x_a = 1.28;\n" +
            "                y_a = 0.72;\n" +
            "            }\n" +
            "            vec2 eyea = vec2(p_eyea[i].x * x_a, p_eyea[i].y * y_a);\n" +
            "            vec2 eyeb = vec2(p_eyeb[i].x * x_a, p_eyeb[i].y * y_a);\n" +
            "            float weight = 0.0;\n" +
            "            float face_width = distance(eyea,eyeb);\n" +
            "            vec2 nose = vec2(p_nose[i].x, p_nose[i].y);\n" + //3
            "            vec2 chin = vec2(p_chin[i].x, p_chin[i].y);\n" + //1
            "            float radius = face_width*1.0;\n" +
            "            vec2 leftF = vec2(p_faceleft_d[i].x, p_faceleft_d[i].y);\n" + //12
            "            vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * 0.97;\n" +
            "            vec2 leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
            "            newCoord = newCoord - leftFplus;\n" +
            "            vec2 rightF = vec2(p_faceright_d[i].x, p_faceright_d[i].y);\n" + //13
            "            vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * 0.97;\n" +
            "            vec2 rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
            "            newCoord = newCoord - rightFplus;\n" +
            "            newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*lowerboneParam[i]*0.5;\n" +
            "            gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
            "            tmp_newCoord = newCoord;\n" +
            "        }\n" +
            "    }\n" +
            "}";


    /**
     * 瘦颧骨 shader
     */
    public final static String checkboneShader = "" +
            "precision highp float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform lowp vec2 location0[2];\n" + //faceleft
            "uniform lowp vec2 location1[2];\n" + //chin
            "uniform lowp vec2 location2[2];\n" + //faceRight
            "uniform lowp vec2 location3[2];\n" + //nose
            "uniform lowp vec2 location4[2];\n" + //eyea
            "uniform lowp vec2 location5[2];\n" + //eyeb
            "uniform lowp vec2 location6[2];\n" + //left
            "uniform lowp vec2 location7[2];\n" + //right
            "uniform lowp vec2 location8[2];\n" + //chinleft
            "uniform lowp vec2 location9[2];\n" + //chinright
            "uniform lowp vec2 location10[2];\n" + //chinleft_u
            "uniform lowp vec2 location11[2];\n" + //chinright_u
            "uniform lowp vec2 location12[2];\n" + //faceleft_d
            "uniform lowp vec2 location13[2];\n" + //faceright_d
            "uniform lowp vec2 location14[2];\n" + //faceleft+
            "uniform lowp vec2 location15[2];\n" + //faceright+
            "uniform float checkboneParam[2];\n" +
            "uniform float switchParam;\n" +
            "uniform float aspect;\n" +
            "uniform float faceNum;\n" +
            "uniform float horizontal;\n" +
            "#define p_faceleft location14\n" +
            "#define p_chin location1\n" +
            "#define p_faceright location15\n" +
            "#define p_nose location3\n" +
            "#define p_eyea location4\n" +
            "#define p_eyeb location5\n" +
            "#define p_left location6\n" +
            "#define p_right location7\n" +
            "#define p_chinleft location8\n" +
            "#define p_chinright location9\n" +
            "#define p_chinleft_u location10\n" +
            "#define p_chinright_u location11\n" +
            "#define p_faceleft_d location12\n" +
            "#define p_faceright_d location13\n" +
            "vec2 faceStretch(vec2 textureCoord, vec2 originPosition, vec2 targetPosition, float radius, float curve)\n" +
            "{\n" +
            "    vec2 direction = targetPosition - originPosition;\n" +
            "    float lengthA = length(direction);\n" +
            "    float lengthB = min(lengthA, radius);\n" +
            "    direction *= lengthB / lengthA;\n" +
            "    float infect = distance(textureCoord, originPosition)/radius;\n" +
            "    infect = clamp(1.0-infect,0.0,1.0);\n" +
            "    infect = pow(infect, curve);\n" +
            "\n" +
            "    return direction * infect;\n" +
            "}\n" +
            "\n" +
            "void main()\n" +
            "{\n" +
            "    gl_FragColor = texture2D(inputImageTexture,textureCoordinate);\n" +
            "    if (switchParam < 0.001) {\n" +
            "        return;\n" +
            "    }\n" +
            "    vec2 newCoord = textureCoordinate;\n" +
            "    vec2 tmp_newCoord = textureCoordinate;\n" +
            "    for(int i = 0; i < 2; ++i) {\n" +
            "        if(checkboneParam[i] < 0.001)\n" +
            "        {\n" +
            "            continue;\n" +
            "        }\n" +
            "        // if(location3[i].x>0.03 && location3[i].y>0.03)\n" +
            "        {\n" +
            "            float  x_a = 0.72;\n" +
            "            float  y_a = 1.28;\n" +
            "            if(1.0 == horizontal) \n" +
            "            { \n" +
            "                x_a = 1.28;\n" +
            "                y_a = 0.72;\n" +
            "            }\n" +
            "            vec2 eyea = vec2(p_eyea[i].x * x_a, p_eyea[i].y * y_a);\n" +
            "            vec2 eyeb = vec2(p_eyeb[i].x * x_a, p_eyeb[i].y * y_a);\n" +
            "            float weight = 0.0;\n" +
            "            float face_width = distance(eyea,eyeb);\n" +
            "            vec2 nose = vec2(p_nose[i].x, p_nose[i].y);\n" + //3
            "            vec2 chin = vec2(p_chin[i].x, p_chin[i].y);\n" + //1
            "            float radius = face_width*0.5;\n" +
            "            if(1.0 == horizontal) \n" +
            "            { \n" +
            "                radius = face_width*1.0;\n" +
            "            }\n" +
            "            vec2 leftF = vec2(p_faceleft[i].x, p_faceleft[i].y);\n" + //14
            "            vec2 targetleftF = p_nose[i] + (leftF - p_nose[i]) * 0.97;\n" +
            "            vec2 leftFplus = vec2(0.0);\n" +
            "            leftFplus = faceStretch(newCoord, leftF, targetleftF, radius, 1.0);\n" +
            "            newCoord = newCoord - leftFplus;\n" +
            "            vec2 rightF = vec2(p_faceright[i].x, p_faceright[i].y);\n" + //15
            "            vec2 targetrightF = p_nose[i] + (rightF - p_nose[i]) * 0.97;\n" +
            "            vec2 rightFplus = vec2(0.0);\n" +
            "            rightFplus = faceStretch(newCoord, rightF, targetrightF, radius, 1.0);\n" +
            "            newCoord = newCoord - rightFplus;\n" +
            "            newCoord = tmp_newCoord+(newCoord-tmp_newCoord)*checkboneParam[i];\n" +
            "            gl_FragColor = texture2D(inputImageTexture, newCoord);\n" +
            "            tmp_newCoord = newCoord;\n" +
            "        }\n" +
            "    }\n" +
            "}";


    /**
     * A face is processed only when its maskParam is exactly 1.0. One mask texture holds two
     * masks, one in each half. The pouch mask is read from the half at y/2 and the fold mask from
     * the half at 0.5 + y/2, both from the red channel. horizontal and faceing rotate or flip that
     * lookup. blur averages 2*blurSize + 1 taps along the (imageWidthFactor, imageHeightFactor)
     * step, where blurSize = int(100 * min(face_width, 0.15)); for example, face_width 0.08 gives
     * 8 taps per side and 17 samples. In pouch mode (eye 1.0) it only brightens the pixel, by 0 to
     * 0.2 per channel. The result is mixed in by mask * param.
     */
    public final static String pouchBlurShader = "" +
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D maskTexture[2];\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform float maskParam[2];\n" +
            "uniform lowp vec2 location0[2];\n" + //faceleft
            "uniform lowp vec2 location1[2];\n" + //chin
            "uniform lowp vec2 location2[2];\n" + //faceRight
            "uniform lowp vec2 location3[2];\n" + //nose
            "uniform lowp vec2 location4[2];\n" + //eyea
            "uniform lowp vec2 location5[2];\n" + //eyeb
            "uniform lowp vec2 location6[2];\n" + //left
            "uniform lowp vec2 location7[2];\n" + //right
            "uniform lowp vec2 location8[2];\n" + //chinleft
            "uniform lowp vec2 location9[2];\n" + //chinright
            "uniform lowp vec2 location10[2];\n" + //chinleft_u
            "uniform lowp vec2 location11[2];\n" + //chinright_u
            "uniform lowp vec2 location12[2];\n" + //faceleft_d
            "uniform lowp vec2 location13[2];\n" + //faceright_d
            "uniform float pouchParam[2];\n" + //眼袋
            "uniform float nasolabialFoldsParam[2];\n" + //法令纹
            "uniform float switchParam;\n" +
            "uniform float aspect;\n" +
            "uniform float horizontal;\n" +
            "uniform float faceing;\n" +
            "uniform float imageWidthFactor;\n" +
            "uniform float imageHeightFactor;\n" +
            "#define p_faceleft location0\n" +
            "#define p_chin location1\n" +
            "#define p_faceright location2\n" +
            "#define p_nose location3\n" +
            "#define p_eyea location4\n" +
            "#define p_eyeb location5\n" +
            "#define p_left location6\n" +
            "#define p_right location7\n" +
            "#define p_chinleft location8\n" +
            "#define p_chinright location9\n" +
            "#define p_chinleft_u location10\n" +
            "#define p_chinright_u location11\n" +
            "#define p_faceleft_d location12\n" +
            "#define p_faceright_d location13\n" +
            "vec4 blur(vec4 sum,vec2 newCoord,float eye,float face_width)\n" +
            "{\n" +
            "    float width = face_width;\n" +
            "    if(face_width > 0.15)\n" +
            "    {\n" +
            "        width = 0.15;\n" +
            "    }\n" +
            "    int blurSize = int(100.0*width);\n" +
            "    vec4 currentColor = sum;\n" +
            "    vec2 singleStepOffset = vec2(imageWidthFactor, imageHeightFactor);\n" +
            "    vec4 blurShiftCoordinates[15];\n" +
            "    for (int i = 0; i < 15; i++) {\n" +
            "        if (i >= blurSize) break;\n" +
            "        blurShiftCoordinates[i] = vec4(newCoord.xy - float(i + 1) * singleStepOffset,newCoord.xy + float(i + 1) * singleStepOffset);\n" +
            "        sum += texture2D(inputImageTexture, blurShiftCoordinates[i].xy);\n" +
            "        sum += texture2D(inputImageTexture, blurShiftCoordinates[i].zw);\n" +
            "    }\n" +
            "    sum = sum * 1.0 / float(2 * blurSize + 1);\n" +
            "    if(1.0 == eye)\n" +
            "    {\n" +
            "        vec4 imDiff = clamp((sum - currentColor) * 1.3 + 0.03 * sum, 0.0, 0.2);\n" +
            "        imDiff = min(currentColor + imDiff, 1.0);\n" +
            "        return imDiff;\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        return sum;\n" +
            "    }\n" +
            "}\n" +
            "void main()\n" +
            "{\n" +
            "    vec2 newCoord = textureCoordinate;\n" +
            "    vec4 currentColor = texture2D(inputImageTexture, newCoord);\n" +
            "    gl_FragColor = currentColor; \n" +
            "    if (switchParam < 0.001)\n" +
            "    {\n" +
            "        return;\n" +
            "    }\n" +
            "    for(int i = 0; i < 2; ++i) {\n" +
            "        //if(location3.x > 0.03 && location3.y > 0.03)\n" +
            "        {\n" +
            "            float  x_a = 0.72;\n" +
            "            float  y_a = 1.28;\n" +
            "            if(1.0 == horizontal) \n" +
            "            { \n" +
            "                x_a = 1.28;\n" +
            "                y_a = 0.72;\n" +
            "            }\n" +
            "            vec2 eyea = vec2(p_eyea[i].x * x_a, p_eyea[i].y * y_a);\n" +
            "            vec2 eyeb = vec2(p_eyeb[i].x * x_a, p_eyeb[i].y * y_a);\n" +
            "            float face_width = distance(eyea,eyeb);\n" +
            "            if(maskParam[i] == 1.0)\n" +
            "            {\n" +
            "                vec2 newCoord_r1;\n" +
            "                vec2 newCoord_g1;\n" +
            "                if(0.0 == horizontal && 0.0 == faceing){\n" +
            "                    newCoord_r1 = vec2(textureCoordinate.x, (textureCoordinate.y)/2.0);\n" +
            "                    newCoord_g1 = vec2(textureCoordinate.x, 0.5 + (textureCoordinate.y)/2.0);\n" +
            "                } else if(1.0 == horizontal && 0.0 == faceing) {\n" +
            "                    newCoord_r1 = vec2(textureCoordinate.y,  0.5 - (textureCoordinate.x)/2.0);\n" +
            "                    newCoord_g1 = vec2(textureCoordinate.y,  1.0 - (textureCoordinate.x)/2.0);\n" +
            "                } else if(0.0 == horizontal && 1.0 == faceing) {\n" +
            "                    newCoord_r1 = vec2(textureCoordinate.x,  (1.0-textureCoordinate.y)/2.0);\n" +
            "                    newCoord_g1 = vec2(textureCoordinate.x,  0.5 + (1.0-textureCoordinate.y)/2.0);\n" +
            "                }else if(1.0 == horizontal && 1.0 == faceing) {\n" +
            "                    newCoord_r1 = vec2(textureCoordinate.y,  0.5 - (1.0 - textureCoordinate.x)/2.0);\n" +
            "                    newCoord_g1 = vec2(textureCoordinate.y,  1.0 - (1.0 - textureCoordinate.x)/2.0);\n" +
            "                }\n" +
            "                float mask_r = texture2D(maskTexture[i], newCoord_r1).r;\n" +
            "                float mask_g = texture2D(maskTexture[i], newCoord_g1).r;\n" +
            "                if(pouchParam[i] != 0.0 && mask_r != 0.0)\n" +
            "                {\n" +
            "                    currentColor = mix(currentColor, blur(currentColor, newCoord, 1.0, face_width), mask_r*pouchParam[i]);\n" +
            "                } \n" +
            "                if(nasolabialFoldsParam[i] != 0.0 && mask_g != 0.0)\n" +
            "                {\n" +
            "                    currentColor = mix(currentColor,blur(currentColor, newCoord, 0.0, face_width), mask_g*nasolabialFoldsParam[i]);\n" +
            "                }\n" +
            "                gl_FragColor = currentColor;\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "}";
}
