// Fragment shader of the engine: texture tinted by color, brightened by emph, faded by show.
precision mediump float;
uniform sampler2D tex;
uniform vec4 color;
uniform float show;
uniform float emph;
varying vec2 texCoord;

void main() {
	vec4 c = texture2D(tex, texCoord) * color;
	gl_FragColor = vec4(mix(c.rgb, vec3(1.0), emph), c.a * show);
}
