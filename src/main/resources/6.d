story_demon.png
虾兵：龙宫宝库岂是你想进就进的？木箱早把门堵死了！
story_hero.png
悟空：那就一箱一箱搬开。
